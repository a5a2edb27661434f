/*
 * Keeps the largest key at index 0 by storing values in cell and their keys in key at matching
 * indices, using only the first size slots.
 */
package gps.ils.vor.glasscockpit.tools;

import java.util.Arrays;

// Binary max-heap of int entries ordered by a double key
final public class DoubleKeyHeap {
    double[] key = new double[0];
    int[] cell = new int[0];

    int size;

    final public void insert(double key, int value) {
        // Full arrays double in length, growing from empty to 1, then 2, 4 and so on.
        if(size == cell.length) {
            cell = Arrays.copyOf(cell, Math.max(1, size*2));
            this.key = Arrays.copyOf(this.key, Math.max(1, size*2));
        }
        int posi = size++;
        // Sift-up: parents with smaller keys move down until one has an equal or larger key. For
        // example, keys [5,3] plus 7 end as [7,3,5].
        while(posi > 0) {
            int parent = (posi-1)/2;
            double parentKey = this.key[parent];
            if(parentKey >= key)
                break;
            cell[posi] = cell[parent];
            this.key[posi] = parentKey;
            posi = parent;
        }

        cell[posi] = value;
        this.key[posi] = key;
    }
}
