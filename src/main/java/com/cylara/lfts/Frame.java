/*
 * Packs and unpacks the lfts wire frame. encode writes the fixed 7-byte prefix, the JSON header
 * and the payload into a fresh buffer ready to send. decode reads one back without moving the
 * caller's buffer and exposes the payload as a slice.
 */
package com.cylara.lfts;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

/**
 * One lfts frame, as both ends send it in a binary WebSocket message: int16 magic 0x4C46 ("LF"), int8 type,
 * int32 header length, the header (UTF-8 JSON, always with "uuid"), then the payload; big-endian.
 * Sender to receiver: OPEN {uuid,name,size,params}, DATA {uuid,offset} + bytes, END {uuid,md5}, CANCEL {uuid}.
 * Receiver to sender: ACK {uuid,received}, DONE {uuid,url,md5}, FAIL {uuid,message}.
 */
public final class Frame {
    public static final short MAGIC = 0x4C46;
    public static final byte OPEN = 1, DATA = 2, END = 3, CANCEL = 4, ACK = 5, DONE = 6, FAIL = 7;

    public final byte type;
    public final JSONObject header;
    public final ByteBuffer payload;

    private Frame(byte type, JSONObject header, ByteBuffer payload) {
        this.type = type;
        this.header = header;
        this.payload = payload;
    }

    public String uuid() {
        return header.optString("uuid");
    }

    /**
     * Copies len bytes of data starting at off; data may be null when len is 0, as the
     * two-argument form passes.
     */
    public static ByteBuffer encode(byte type, JSONObject header, byte[] data, int off, int len) {
        byte[] head = header.toString().getBytes(StandardCharsets.UTF_8);
        // 7 is 2 bytes of magic, 1 of type and 4 of header length; for example, a 12-byte header
        // and 16384 payload bytes give 16403 bytes.
        ByteBuffer buffer = ByteBuffer.allocate(7 + head.length + len).order(ByteOrder.BIG_ENDIAN);
        buffer.putShort(MAGIC).put(type).putInt(head.length).put(head);
        if (len > 0) {
            buffer.put(data, off, len);
        }
        // Flip sets position 0 and the limit to the written end, so the buffer reads out from the
        // magic.
        buffer.flip();
        return buffer;
    }

    public static ByteBuffer encode(byte type, JSONObject header) {
        return encode(type, header, null, 0, 0);
    }

    /** The frame in the buffer (its position is left alone), or null when it is not an lfts frame. */
    public static Frame decode(ByteBuffer buffer) throws JSONException {
        // A duplicate shares the bytes but has its own position and byte order, so the caller's
        // buffer is left as it was.
        ByteBuffer in = buffer.duplicate().order(ByteOrder.BIG_ENDIAN);
        // Fewer than 7 bytes, or a different first int16, means the buffer is not an lfts frame.
        if (in.remaining() < 7 || in.getShort() != MAGIC) {
            return null;
        }
        byte type = in.get();
        byte[] head = new byte[in.getInt()];
        in.get(head);
        // The payload slice starts right after the header and shares bytes with the input buffer.
        return new Frame(type, new JSONObject(new String(head, StandardCharsets.UTF_8)), in.slice());
    }
}
