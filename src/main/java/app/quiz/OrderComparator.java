/*
 * Sorts names missing from the order list first, then listed names by reverse list position: with
 * order [a, b], b sorts before a, and two missing names compare equal.
 */
package app.quiz;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public final class OrderComparator implements Comparator<String> {
	public final List<String> order;

	public OrderComparator(ArrayList<String> chapterOrder) {
		this.order = chapterOrder;
	}

	@Override
	public final int compare(String chapterA, String chapterB) {
		int indexA = order.indexOf(chapterA);
		int indexB = order.indexOf(chapterB);
		if (indexA < 0 && indexB >= 0) {
			return -1;
		}
		if (indexA >= 0 && indexB < 0) {
			return 1;
		}
		return Integer.compare(indexB, indexA);
	}
}
