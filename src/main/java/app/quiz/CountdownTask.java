package app.quiz;

import cn.lanroria.sn.MainActivity;

public final class CountdownTask implements Runnable {
    public final MainActivity activity;

    public CountdownTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        MainActivity a = activity;
        // Leaving the quiz screen or clearing timerPending ends the chain, because nothing is reposted.
        if (!a.timerPending || !"quiz".equals(a.currentScreen)) return;
        // Decremented once per run. Since runs are reposted every 1000 ms, the value counts
        // seconds.
        a.remainingSeconds--;
        a.refreshTimer();
        if (a.remainingSeconds <= 0) {
            a.saveAnswer();
            a.finishQuiz(true);
            return;
        }
        // Progress is saved every 15 ticks.
        if (a.remainingSeconds % 15 == 0) a.persistProgress();
        a.mainHandler.postDelayed(this, 1_000);
    }
}
