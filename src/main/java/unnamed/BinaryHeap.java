/*
 * Array-backed binary min-heap whose nodes store their own heap and slot index, which lets
 * removeAt take out any node by position. The size is a volatile int reached only through
 * SIZE_UPDATER. insert grows the array, appends and sifts up. removeAt swaps the target with the
 * last node, restores order upward or downward, then detaches it. swap keeps every node's stored
 * index matching its slot.
 */
package unnamed;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;

public class BinaryHeap<T extends HeapNode & Comparable<? super T>> {

	public static final AtomicIntegerFieldUpdater SIZE_UPDATER = AtomicIntegerFieldUpdater.newUpdater(BinaryHeap.class, "_size$volatile");

	public T[] heap;

	@SuppressWarnings("unused")
	private volatile int _size$volatile;

	@SuppressWarnings("unchecked")
	public final void insert(EventLoopBase.ScheduledTask node) {
		// The node is tagged with this heap, cast to EventLoopBase.TaskQueue, before it is placed.
		node.setHeap((EventLoopBase.TaskQueue) this);
		HeapNode[] a = this.heap;
		if (a == null) {
			a = new HeapNode[4];
			this.heap = (T[]) a;
		} else if (SIZE_UPDATER.get(this) >= a.length) {
			// Capacity starts at 4 and doubles when full: the fifth insert grows 4 slots to 8.
			a = Arrays.copyOf(a, SIZE_UPDATER.get(this) * 2);
			this.heap = (T[]) a;
		}

		int i = SIZE_UPDATER.get(this);
		SIZE_UPDATER.set(this, i+1);
		a[i] = node;
		node.index = i;
		siftUp(i);
	}

	@SuppressWarnings("unchecked")
	public final T removeAt(int index) {
		T[] a = this.heap;
		a.getClass();
		// Decrementing first makes the size the index of the last node, which is where the removed
		// node ends up.
		SIZE_UPDATER.set(this, SIZE_UPDATER.get(this) - 1);

		siftDown: {
			if (index < SIZE_UPDATER.get(this)) {
				swap(index, SIZE_UPDATER.get(this));
				int parent = (index - 1) / 2;
				if (index > 0) {
					T node = a[index];
					node.getClass();
					Comparable nodeComparable = (Comparable) node;
					T parentNode = a[parent];
					parentNode.getClass();
					// If the node moved into the hole is smaller than its parent it can only rise,
					// so the downward pass is skipped.
					if (nodeComparable.compareTo(parentNode) < 0) {
						swap(index, parent);
						siftUp(parent);
						break siftDown;
					}
				}

				int current = index;

				while(true) {
					int child = 2 * current + 1;
					if (child >= SIZE_UPDATER.get(this)) {
						break;
					}

					T[] nodes = this.heap;
					nodes.getClass();
					int right = 2 * current + 2;
					if (right < SIZE_UPDATER.get(this)) {
						T rightNode = nodes[right];
						rightNode.getClass();
						Comparable rightComparable = (Comparable) rightNode;
						T leftNode = nodes[child];
						leftNode.getClass();
						// Descend toward the smaller child so the parent stays no larger than
						// either.
						if (rightComparable.compareTo(leftNode) < 0) {
							child = right;
						}
					}

					T currentNode = nodes[current];
					currentNode.getClass();
					Comparable currentComparable = (Comparable) currentNode;
					T childNode = nodes[child];
					childNode.getClass();
					if (currentComparable.compareTo(childNode) <= 0) {
						break;
					}
					swap(current, child);
					current = child;
				}
			}
		}

		T removed = a[SIZE_UPDATER.get(this)];
		removed.getClass();
		// Clearing heap and setting index to -1 marks the node as out of any heap.
		removed.setHeap(null);
		removed.setIndex(-1);
		a[SIZE_UPDATER.get(this)] = null;
		return removed;
	}

	@SuppressWarnings("unchecked")
	public final void siftUp(int index) {
		int parent;
		for (; index > 0; index = parent) {
			T[] a = this.heap;
			a.getClass();
			parent = (index - 1) / 2;
			T parentNode = a[parent];
			parentNode.getClass();
			Comparable parentComparable = (Comparable) parentNode;
			T node = a[index];
			node.getClass();
			if (parentComparable.compareTo(node) <= 0) {
				break;
			}
			swap(index, parent);
		}
	}

	public final void swap(int first, int second) {
		T[] bst = this.heap;
		bst.getClass();
		T secondNode = bst[second];
		secondNode.getClass();
		T firstNode = bst[first];
		firstNode.getClass();
		bst[first] = secondNode;
		bst[second] = firstNode;
		secondNode.setIndex(first);
		firstNode.setIndex(second);
	}
}
