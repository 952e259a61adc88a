/*
 * Holds a fixed number of integers in one array, filled once through add, reordered in place by
 * shuffle and then read back in an endless cycle by next. Calls must run in the order clear,
 * allocate, add, then shuffle and next, and next needs at least one added value.
 */
package gps.devineuf.game;

import android.util.Log;

import java.util.Random;

public class RingBuffer {
    public Integer[] buffer = null;
    private int capacity = 0;
    private int readIndex = 0;
    private int count = 0;

    private static void swap(Integer[] arr, int i, int j) {
        Integer t = arr[i];
        arr[i] = arr[j];
        arr[j] = t;
    }

    public boolean add(Integer _value) {
        if (count >= capacity)
            return false;
        buffer[count] = _value;
        ++count;

        return true;
    }

    public Integer next() {
        Integer v = buffer[readIndex];
        // The modulo wraps the read position after the last added value, so three values read 0,
        // 1, 2, 0, 1 and so on.
        readIndex = (readIndex + 1) % count;
        return v;

    }

    public void dump() {
        for (int i = 0; i < count; ++i) {
            Log.i("> ", "" + buffer[i]);
        }
    }

    public void clear() {
        count = 0;
        readIndex = 0;
        capacity = 0;
        buffer = null;
    }

    public void allocate(int _capacity) {
        capacity = _capacity;
        buffer = new Integer[_capacity];
    }

    public void shuffle() {
        Random rnd = new Random();
        rnd.nextInt();
        for (int i = 0; i < count; ++i) {
            // Each slot i swaps with a random slot from i to count-1, so every ordering of the
            // added values is equally likely.
            int idx = i + rnd.nextInt(count - i);
            swap(buffer, i, idx);
        }
    }
}
