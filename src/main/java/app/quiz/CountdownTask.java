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
        // Leaving the quiz screen or clearing isBusy ends the chain, because nothing is reposted.
        if (!a.isBusy || !"quiz".equals(a.currentScreen)) return;
        // Decremented once per run. Since runs are reposted every 1000 ms, the value counts
        // seconds.
        a.splashDelayMillis--;
        a.refreshTimer();
        if (a.splashDelayMillis <= 0) {
            a.saveAnswer();
            a.finishQuiz(true);
            return;
        }
        // Progress is saved every 15 ticks.
        if (a.splashDelayMillis % 15 == 0) a.persistProgress();
        a.mainHandler.postDelayed(this, 1_000);
    }
}
