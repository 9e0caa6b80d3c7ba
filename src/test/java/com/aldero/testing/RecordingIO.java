package com.aldero.testing;

import com.aldero.authentication.IOInterface;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

/** Test helper: an IO that keeps what is written and gives queued reads. */
public class RecordingIO implements IOInterface {
    public final List<byte[]> written = new ArrayList<>();
    public final LinkedList<byte[]> toRead = new LinkedList<>();
    public boolean accepts = true;

    @Override
    public boolean write(byte[] data, int length) {
        written.add(Arrays.copyOf(data, length));
        return accepts;
    }

    @Override
    public byte[] read() {
        return toRead.poll();
    }
}
