/*
 * Implements a binary min-heap priority queue whose elements are wrapped in IndexedValue entries,
 * each recording its current heap position, with a HashMap from element to entry so contains and
 * remove by value need no linear scan. offer appends and sifts up, poll moves the last entry to
 * the root and sifts down, and remove fills the hole with the last entry and sifts whichever way
 * restores order; every move rewrites the moved entry's index. Ordering uses the comparator when
 * one is given, else the elements' natural Comparable order. A static helper evaluates curves made
 * of Sample keys.
 */
package app.scene;

import java.util.AbstractQueue;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;

@Obfuscation.MemberAlias("ps")
public final class IndexedPriorityQueue extends AbstractQueue {

	@Obfuscation.MemberAlias("at")
	@Obfuscation.Descriptor(descriptor = "[Lpw;")
	public IndexedValue[] heap;
	/**
	 * Maps each element to its heap entry; since offer rejects elements already present, each key
	 * appears once, judged by equals and hashCode.
	 */
	@Obfuscation.MemberAlias("ah")
	public HashMap index;
	@Obfuscation.MemberAlias("ao")
	public final Comparator comparator;
	@Obfuscation.HashAnnotation(intValue = -1698360753)
	@Obfuscation.MemberAlias("ar")
	public int size;
	/**
	 * Incremented by offer, poll and each successful remove.
	 */
	@Obfuscation.HashAnnotation(intValue = 1533083803)
	@Obfuscation.MemberAlias("ab")
	public int modCount = 0;

	/**
	 * Evaluates a key curve at x. It finds the key segment containing x, reusing cachedIndex while
	 * it still fits, then returns a held, stepped or cubic value for that segment. Cubic
	 * coefficients are stored on the curve and rebuilt only while modified is set, so the curve's
	 * fields carry state from one call to the next.
	 */
	@Obfuscation.MemberAlias("at")
	@Obfuscation.Descriptor(descriptor = "(Lfm;FB)F")
	public static float evaluateCurve(Curve curve, float x) {
		PriorityLevel clampMode = PriorityLevel.SLOT_0;
		if (curve.getCurveCount() != 0) {
			Sample[] keys = curve.curves;
			// Outside the key range the value is either held or extrapolated
			if (x < keys[0].x) {
				// When primary equals SLOT_0 the first key's y is held; otherwise extrapolation
				// goes to AudioResampler, called with true here and with false past the last key.
				return curve.primary == clampMode ? keys[0].y : AudioResampler.evaluateCurve(curve, x, true);
			}
			if (x > keys[curve.getCurveCount() - 1].x) {
				return curve.secondary == clampMode ? curve.curves[curve.getCurveCount() - 1].y : AudioResampler.evaluateCurve(curve, x, false);
			}

			int segmentIndex = curve.cachedIndex;
			Sample[] cachedKeys;
			// The cached segment is kept only when its key x is at or below x and its next key, if
			// any, lies strictly above x.
			if (segmentIndex < 0 || !((cachedKeys = curve.curves)[segmentIndex].x <= x) || cachedKeys[segmentIndex].next != null && !(cachedKeys[segmentIndex].next.x > x)) {
				if (x >= curve.minX && x <= curve.maxX) {
					// Binary search for the segment containing x
					int count = curve.getCurveCount();
					int cursor = curve.cachedIndex;
					if (count > 0) {
						int highIndex = count - 1;
						int lowIndex = 0;
						do {
							int midIndex = highIndex + lowIndex >> 1;
							Sample[] searchKeys = curve.curves;
							if (x < searchKeys[midIndex].x) {
								midIndex--;
								if (!(x > searchKeys[midIndex].x)) {
									highIndex = midIndex;
									continue;
								}
							} else if (!(x <= searchKeys[midIndex].x)) {
								lowIndex = midIndex + 1;
								if (!(x < searchKeys[lowIndex].x)) {
									continue;
								}
							}
							cursor = midIndex;
							break;
						} while (lowIndex <= highIndex);
					}

					// Moving to another segment sets modified so the coefficients below are
					// rebuilt for the new pair of keys.
					if (cursor != curve.cachedIndex) {
						curve.cachedIndex = cursor;
						curve.modified = true;
					}
					segmentIndex = curve.cachedIndex;
				} else {
					// An x outside minX..maxX leaves no segment, and the method then returns 0.
					segmentIndex = -1;
				}
			}

			Sample segmentStart;
			if (segmentIndex >= 0) {
				Sample[] segmentKeys = curve.curves;
				if (segmentIndex < segmentKeys.length) {
					segmentStart = segmentKeys[segmentIndex];
				} else {
					segmentStart = null;
				}
			} else {
				segmentStart = null;
			}

			if (segmentStart == null) {
				return 0.0F;
			}

			float outX = segmentStart.outX;
			boolean stepValue;
			boolean holdValue;
			// A zero out-tangent holds the start value. MAX_VALUE in both out components makes a
			// step. Any other out-tangent with a following key gives a cubic segment.
			if (outX == 0.0 && segmentStart.outY == 0.0) {
				stepValue = false;
				holdValue = true;
			} else if (outX == Float.MAX_VALUE && Float.MAX_VALUE == segmentStart.outY) {
				holdValue = false;
				stepValue = true;
			} else {
				Sample segmentEnd = segmentStart.next;
				if (segmentEnd != null) {
					if (curve.modified) {
						float p0X = segmentStart.x;
						float p0Y = segmentStart.y;
						// Control points put handles a third of each tangent away: p1 is the start
						// plus a third of its out-tangent, p2 the end minus a third of the end
						// key's in-tangent.
						float p1X = outX * 0.33333334F + p0X;
						float p1Y = segmentStart.outY * 0.33333334F + p0Y;
						float p3X = segmentEnd.x;
						float p3Y = segmentEnd.y;
						float p2X = p3X - segmentEnd.inX * 0.33333334F;
						float p2Y = p3Y - segmentEnd.inY * 0.33333334F;
						// Monotone mode stores x and y as separate cubics in a Bezier parameter t,
						// so evaluation must first solve x(t) for t.
						if (curve.monotone) {
							EasingType bezierCurveType = EasingType.BEZIER;
							float xSegmentLength = p3X - p0X;
							if (xSegmentLength != 0.0) {
								// Handle x positions are normalized to the segment width. flat
								// means they sit at exactly 1/3 and 2/3, where x is linear in t
								// and no root solving is needed.
								float[] att = {(p1X - p0X) / xSegmentLength, (p2X - p0X) / xSegmentLength};
								curve.flat = att[0] == 0.33333334F && 0.6666667F == att[1];
								float saved0 = att[0];
								float saved1 = att[1];
								// The normalized handles are clamped into range. A pair still out
								// of range is adjusted further against a quadratic bound with
								// ONE_ULP margins before the second value is mapped back.
								if (att[0] < 0.0) {
									att[0] = 0.0F;
								}

								if (att[1] > 1.0) {
									att[1] = 1.0F;
								}

								if (att[0] > 1.0 || att[1] < -1.0F) {
									att[1] = 1.0F - att[1];
									if (att[0] < 0.0F) {
										att[0] = 0.0F;
									}

									if (att[1] < 0.0F) {
										att[1] = 0.0F;
									}

									if (att[0] > 1.0F || att[1] > 1.0F) {
										double partial = (att[1] - 2.0) * att[1] + 1.0;
										float first = att[0];
										float second = att[1];
										float discriminant = (float) (partial + (att[0] - 2.0F + second) * first);
										float ep = ViewState.ONE_ULP;
										if (discriminant + ep > 0.0F) {
											if (att[0] + ep < 1.3333334F) {
												float b = att[0] - 2.0F;
												float c = att[0] - 1.0F;
												float root = (float) Math.sqrt(b * b - c * c * 4.0F);
												float negB = -b;
												float upper = (negB + root) * 0.5F;
												if (att[1] + ep > upper) {
													att[1] = upper - ep;
												} else {
													float current = att[1];
													float lower = ep + (negB - root) * 0.5F;
													if (current < lower) {
														att[1] = lower;
													}
												}
											} else {
												att[0] = 1.3333334F - ep;
												att[1] = 0.33333334F - ep;
											}
										}
									}

									att[1] = 1.0F - att[1];
								}

								// When a handle's x was moved, its y offset from the key is scaled
								// by the same ratio. For example, a start handle at -0.2 clamped
								// to 0 gets a y offset of 0.
								if (att[0] != saved0 && 0.0 != saved0) {
									p1Y = (p1Y - p0Y) * att[0] / saved0 + p0Y;
								}

								if (att[1] != saved1) {
									double savedEnd = saved1;
									if (savedEnd != 1.0) {
										p2Y = (float) (p3Y - (1.0 - att[1]) * (p3Y - p2Y) / (1.0 - savedEnd));
									}
								}

								curve.rangeStart = p0X;
								curve.rangeEnd = p3X;
								// These are the power-basis coefficients of the normalized x(t),
								// but the field names do not follow degree: tConst holds the t³
								// coefficient 1 - 3t2 + 3t1, tLin the t² coefficient 3(t2 - 2t1),
								// tQuad the t coefficient 3t1, and tCubic the constant 0.
								float t1 = att[0];
								float t2 = att[1];
								float d1 = t1 - 0.0F;
								float d2 = t2 - t1;
								float d3 = d2 - d1;
								curve.tConst = 1.0F - t2 - d2 - d3;
								curve.tLin = d3 + d3 + d3;
								curve.tQuad = d1 + d1 + d1;
								curve.tCubic = 0.0F;
								// With these, y(t) = yConst + yLin·t + yQuad·t² + yCubic·t³, the
								// expanded cubic Bezier through p0Y, p1Y, p2Y and p3Y.
								float e1 = p1Y - p0Y;
								float e2 = p2Y - p1Y;
								float e3 = e2 - e1;
								curve.yCubic = p3Y - p2Y - e2 - e3;
								curve.yQuad = e3 + e3 + e3;
								curve.yLin = e1 + e1 + e1;
								curve.yConst = p0Y;
							}
						} else {
							// Non-monotone mode builds a cubic Hermite in the offset x -
							// rangeStart from the two handle slopes; a zero-width handle gives
							// slope 0. Example: keys (0,0) and (10,10) with both slopes 1 give
							// tCubic 0, tQuad 0, tLin 1 and tConst 0, so the value equals x.
							curve.rangeStart = p0X;
							float spanX = p3X - p0X;
							float spanY = p3Y - p0Y;
							float handleX = p1X - p0X;
							float startSlope;
							if (handleX != 0.0) {
								startSlope = (p1Y - p0Y) / handleX;
							} else {
								startSlope = 0.0F;
							}

							float inHandleX = p3X - p2X;
							float invSpanSquared = 1.0F / (spanX * spanX);
							float startDelta = startSlope * spanX;
							float endDelta = (0.0 != inHandleX ? (p3Y - p2Y) / inHandleX : 0.0F) * spanX;
							curve.tCubic = (endDelta + startDelta - spanY - spanY) * invSpanSquared / spanX;
							curve.tQuad = (spanY + spanY + spanY - startDelta - startDelta - endDelta) * invSpanSquared;
							curve.tLin = startSlope;
							curve.tConst = p0Y;
						}

						// Cleared so later calls on the same segment reuse these coefficients.
						curve.modified = false;
					}

					stepValue = false;
					holdValue = false;
				} else {
					stepValue = false;
					holdValue = true;
				}
			}

			if (holdValue) {
				return segmentStart.y;
			}

			if (stepValue) {
				// A step keeps the start value only exactly at the start key; any later x in the
				// segment takes the next key's value.
				if (segmentStart.x != x) {
					Sample next = segmentStart.next;
					if (next != null) {
						return next.y;
					}
				}

				return segmentStart.y;
			}

			if (curve.monotone) {
				float rangeStart = curve.rangeStart;
				float bezierParameterT;
				// Exact ends map directly to t 0 and 1. Between them t starts as the normalized x,
				// which is already exact for a flat segment.
				if (rangeStart == x) {
					bezierParameterT = 0.0F;
				} else {
					float rangeEnd = curve.rangeEnd;
					if (rangeEnd == x) {
						bezierParameterT = 1.0F;
					} else {
						bezierParameterT = (x - rangeStart) / (rangeEnd - rangeStart);
					}
				}

				if (!curve.flat) {
					// matrixA and matrixB are shared static scratch arrays. The cubic is written
					// lowest degree first, with the normalized x subtracted from the constant, so
					// its root is the t at which x(t) reaches x. If solveRoots does not return 1,
					// t falls back to 0.
					float[] coefficients = ViewState.matrixA;
					coefficients[3] = curve.tConst;
					coefficients[2] = curve.tLin;
					coefficients[1] = curve.tQuad;
					coefficients[0] = curve.tCubic - bezierParameterT;
					float[] roots = ViewState.matrixB;
					roots[0] = 0.0F;
					roots[1] = 0.0F;
					roots[2] = 0.0F;
					roots[3] = 0.0F;
					roots[4] = 0.0F;
					if (OverlayDef.solveRoots(ViewState.matrixA, 3, true, true, ViewState.matrixB) == 1) {
						bezierParameterT = ViewState.matrixB[0];
					} else {
						bezierParameterT = 0.0F;
					}
				}

				return ((curve.yCubic * bezierParameterT + curve.yQuad) * bezierParameterT + curve.yLin) * bezierParameterT + curve.yConst;
			}

			// Horner evaluation of the Hermite cubic in the offset from the segment start.
			float offset = x - curve.rangeStart;
			return ((curve.tCubic * offset + curve.tQuad) * offset + curve.tLin) * offset + curve.tConst;
		}

		// A curve with no keys evaluates to 0.
		return 0.0F;
	}

	@Override
	public final boolean offer(Object o) {
		// Duplicates are rejected because the index map can hold only one entry per element.
		if (this.index.containsKey(o)) throw new IllegalArgumentException("");
		++this.modCount;
		int count = this.size;
		// A full array grows to 2n + 1, so capacity 4 becomes 9 and capacity 0 becomes 1.
		if (count >= this.heap.length) {
			this.heap = Arrays.copyOf(this.heap, (this.heap.length << 1) + 1);
		}

		++this.size;
		// The first element becomes the root and needs no sifting.
		if (count == 0) {
			this.heap[0] = new IndexedValue(o, 0);
			this.index.put(o, this.heap[0]);
		} else {
			this.heap[count] = new IndexedValue(o, count);
			this.index.put(o, this.heap[count]);
			this.siftUp(count);
		}

		return true;
	}

	public IndexedPriorityQueue(int capacity, Comparator comparator) {
		this.heap = new IndexedValue[capacity];
		this.index = new HashMap();
		this.comparator = comparator;
	}

	@Obfuscation.MemberAlias("ah")
	@Obfuscation.Descriptor(descriptor = "(II)V")
	public final void siftUp(int position) {
		IndexedValue moving = this.heap[position];

		int parentPosition;
		while (position > 0) {
			parentPosition = position - 1 >>> 1;
			IndexedValue parent = this.heap[parentPosition];

			boolean lessThanParent;
			if (comparator != null) {
				lessThanParent = this.comparator.compare(moving.value, parent.value) < 0;
			} else {
				lessThanParent = ((Comparable) moving.value).compareTo(parent.value) < 0;
			}

			if (lessThanParent == false) {
				break;
			}

			this.heap[position] = parent;
			this.heap[position].index = position;
			position = parentPosition;
		}

		this.heap[position] = moving;
		this.heap[position].index = position;
	}

	@Obfuscation.MemberAlias("ar")
	@Obfuscation.Descriptor(descriptor = "(II)V")
	public final void siftDown(int position) {
		IndexedValue moving = this.heap[position];
		int half = this.size >>> 1;

		while (position < half) {
			int doubled = position << 1;
			int childPosition = doubled + 1;
			IndexedValue child = this.heap[childPosition];
			int rightPosition = doubled + 2;
			if (rightPosition < this.size) {
				boolean rightIsSmaller;
				if (comparator != null) {
					rightIsSmaller = this.comparator.compare(child.value, this.heap[childPosition + 1].value) > 0;
				} else {
					rightIsSmaller = ((Comparable) child.value).compareTo(this.heap[childPosition + 1].value) > 0;
				}

				if (rightIsSmaller) {
					child = this.heap[childPosition + 1];
					childPosition = rightPosition;
				}
			}

			boolean inPlace;
			if (comparator != null) {
				inPlace = this.comparator.compare(moving.value, child.value) <= 0;
			} else {
				inPlace = ((Comparable) moving.value).compareTo(child.value) <= 0;
			}

			if (inPlace) {
				break;
			}

			this.heap[position] = this.heap[childPosition];
			this.heap[position].index = position;
			position = childPosition;
		}

		this.heap[position] = moving;
		this.heap[position].index = position;
	}

	@Override
	public final boolean contains(Object o) {
		return this.index.containsKey(o);
	}

	@Override
	public final Iterator iterator() {
		return new ChainIterator(this);
	}

	@Override
	public final Object peek() {
		return this.size == 0 ? null : this.heap[0].value;
	}

	@Override
	public final Object poll() {
		// An empty queue yields null rather than throwing, as peek does.
		if (this.size == 0) {
			return null;
		} else {
			++this.modCount;
			IndexedValue head = this.heap[0];
			this.index.remove(head.value);
			--this.size;
			if (this.size == 0) {
				this.heap[this.size] = null;
			} else {
				// The last entry fills the root and sinks to restore heap order.
				this.heap[0] = this.heap[this.size];
				this.heap[0].index = 0;
				this.heap[this.size] = null;
				this.siftDown(0);
			}

			return head.value;
		}
	}

	@Override
	public final boolean remove(Object o) {
		IndexedValue removed = (IndexedValue) this.index.remove(o);
		if (removed == null) {
			return false;
		} else {
			++this.modCount;
			--this.size;
			int position = removed.index;
			// Removing the entry in the last slot needs no reordering.
			if (this.size == position) {
				this.heap[this.size] = null;
				return true;
			} else {
				IndexedValue last = this.heap[this.size];
				this.heap[this.size] = null;
				this.heap[position] = last;
				this.heap[position].index = position;
				// The last entry dropped into the hole may belong lower or higher; if sifting down
				// leaves it in place, it is sifted up instead. removed.index still names the hole
				// because the removed entry is no longer in the heap.
				this.siftDown(removed.index);
				if (last == this.heap[removed.index]) {
					this.siftUp(removed.index);
				}

				return true;
			}
		}
	}

	@Override
	public final int size() {
		return this.size;
	}

	@Override
	public final Object[] toArray() {
		// Collects the elements in heap order through the iterator, then sorts that array so it
		// follows priority order.
		Object[] values = super.toArray();
		if (this.comparator != null) {
			Arrays.sort(values, this.comparator);
		} else {
			Arrays.sort(values);
		}

		return values;
	}
}
