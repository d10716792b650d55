/*
 * Holds a map of string parameters and renders them as a URL-encoded query string starting with
 * '?'. getBytes2 gives the same text as UTF-8 bytes for ParamSource. sortPairs is a separate
 * static helper that reorders a key array and a parallel value array together.
 */
package app.scene;

import app.annotations.Descriptor;
import app.annotations.MemberAlias;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.Set;

@MemberAlias("sk")
public final class QueryString implements ParamSource {
	
	@MemberAlias("at")
	public final Map params;

	public QueryString(Map params) {
		this.params = params;
	}

	/**
	 * Sorts keys and their values together, quicksort with the middle element as pivot.
	 */
	@MemberAlias("ar")
	@Descriptor(descriptor="([Ljava/lang/String;[IIIB)V")
	public static void sortPairs(String[] keys, int[] values, int leftIndex,
			int rightIndex) {
		if (leftIndex >= rightIndex)
			return;

		String key;
		int val;
		// Partitioning swaps the middle element to rightIndex as pivot; for example, leftIndex 0
		// and rightIndex 4 pick index 2. Every swap on keys is mirrored on values, so the pairs
		// stay aligned.
		int randomIndex = (rightIndex + leftIndex) / 2;
		String pivot = keys[randomIndex];
		keys[randomIndex] = keys[rightIndex];
		keys[rightIndex] = pivot;
		int pivotValue = values[randomIndex];
		values[randomIndex] = values[rightIndex];
		values[rightIndex] = pivotValue;

		int pivotIndex = leftIndex;

		for (int i = leftIndex; i < rightIndex; ++i) {
			// A null pivot sends every element to the left side, while a null key never moves left
			// of a non-null pivot.
			if (pivot == null
					|| (keys[i] != null && keys[i].compareTo(pivot) < (i
							& 1))) {
				key = keys[i];
				keys[i] = keys[pivotIndex];
				keys[pivotIndex] = key;

				val = values[i];
				values[i] = values[pivotIndex];
				values[pivotIndex] = val;

				pivotIndex++;
			}
		}

		keys[rightIndex] = keys[pivotIndex];
		keys[pivotIndex] = pivot;

		values[rightIndex] = values[pivotIndex];
		values[pivotIndex] = pivotValue;

		sortPairs(keys, values, leftIndex, pivotIndex - 1);
		sortPairs(keys, values, pivotIndex + 1, rightIndex);
	}

	@Override
	@MemberAlias("ah")
	@Descriptor(descriptor="(B)[B")
	public final byte[] getBytes2() throws UnsupportedEncodingException {
		return this.toQueryString().getBytes("UTF-8");
	}

	@MemberAlias("aa")
	@Descriptor(descriptor="(I)Ljava/lang/String;")
	public final String toQueryString() throws UnsupportedEncodingException {
		StringBuilder builder = new StringBuilder();

		// Entries come out in the map's iteration order. Keys and values must be Strings, or the
		// cast throws ClassCastException.
		for (Map.Entry entry : (Set<Map.Entry>) params.entrySet()) {
			String key = URLEncoder.encode((String) entry.getKey(), "UTF-8");
			String value = URLEncoder.encode((String) entry.getValue(), "UTF-8");

			builder.append(key);
			builder.append("=");
			builder.append(value);
			builder.append("&");
		}

		if (builder.length() == 0)
			return "";
		// Drops the trailing '&'. For example, {a=1, b=x y} gives "?a=1&b=x+y", since URLEncoder
		// writes a space as '+'. An empty map returns "" with no '?'.
		builder.deleteCharAt(builder.length() - 1);
		builder.insert(0, "?");

		return builder.toString();
	}
}
