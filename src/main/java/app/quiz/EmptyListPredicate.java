/*
 * Matches map entries whose value, cast to a List, is empty; any other value type fails the cast.
 */
package app.quiz;

import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

public final class EmptyListPredicate implements Predicate {
	@Override
	public final boolean test(Object entry) {
		return ((List) ((Map.Entry) entry).getValue()).isEmpty();
	}
}
