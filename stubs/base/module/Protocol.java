/*
 * Stand-in for the chat client's message transcoder (base.module.Protocol). It reads the message schema
 * from a spec string, creates messages of its types and writes and reads them on the wire. The spec string
 * is "hash;offset;", the names, each entry's base type or member numbers (name index plus offset, an array
 * as 11 X and a closing number), then after ':' the names of each const entry; every list ends in an empty
 * item.
 */
package base.module;

import java.awt.Color;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A message of the schema, or the transcoder itself (no type) that creates and reads messages.
 */
public class Protocol {
    private static final int MESSAGE = -1, CONST = 0, BOOLEAN = 1, BYTE = 2, SHORT = 3, INT = 4, LONG = 5,
            FLOAT = 6, STRING = 9, ARRAY_START = 11;

    /** the schema: names, base types, members and constants of every entry */
    private static class Spec {
        String[] names;
        int[] baseType;
        int[][] members;
        boolean[][] arrays;
        String[][] constants;
        Hashtable index = new Hashtable();
    }

    private final Spec spec;
    private final int type;
    private final Hashtable values = new Hashtable();

    private Protocol(final Spec spec, final int type) {
        this.spec = spec;
        this.type = type;
        if (type < 0) return;
        for (int i = 0; i < spec.members[type].length; i++) {
            final int member = spec.members[type][i];
            if (spec.arrays[type][i]) this.values.put(spec.names[member], new Vector());
            else if (spec.baseType[member] != MESSAGE) this.values.put(spec.names[member], defaultValue(spec.baseType[member]));
        }
    }

    /**
     * parses the spec string
     * @return the transcoder for that schema
     */
    public static Protocol getTranscoder(final String specString) {
        final Spec spec = new Spec();
        final String[] items = specString.substring(0, specString.indexOf(':')).split(";", -1);
        final int offset = Integer.parseInt(items[1]);
        int pos = 2;
        final Vector names = new Vector();
        while (items[pos].length() > 0) names.add(items[pos++]);
        pos++;
        final int count = names.size();
        spec.names = (String[]) names.toArray(new String[count]);
        spec.baseType = new int[count];
        spec.members = new int[count][];
        spec.arrays = new boolean[count][];
        spec.constants = new String[count][];
        for (int entry = 0; entry < count; entry++) {
            spec.index.put(spec.names[entry], Integer.valueOf(entry));
            final Vector numbers = new Vector();
            while (items[pos].length() > 0) numbers.add(Integer.valueOf(items[pos++]));
            pos++;
            if (numbers.size() == 1 && ((Integer) numbers.get(0)).intValue() < offset) {
                spec.baseType[entry] = ((Integer) numbers.get(0)).intValue();
                spec.members[entry] = new int[0];
                spec.arrays[entry] = new boolean[0];
                continue;
            }
            spec.baseType[entry] = MESSAGE;
            final Vector members = new Vector();
            final Vector arrays = new Vector();
            for (int i = 0; i < numbers.size(); i++) {
                int number = ((Integer) numbers.get(i)).intValue();
                final boolean array = number == ARRAY_START;
                if (array) {
                    number = ((Integer) numbers.get(i + 1)).intValue();
                    i += 2; // past the element to the closing bracket
                }
                members.add(Integer.valueOf(number - offset));
                arrays.add(Boolean.valueOf(array));
            }
            spec.members[entry] = new int[members.size()];
            spec.arrays[entry] = new boolean[members.size()];
            for (int i = 0; i < members.size(); i++) {
                spec.members[entry][i] = ((Integer) members.get(i)).intValue();
                spec.arrays[entry][i] = ((Boolean) arrays.get(i)).booleanValue();
            }
        }
        final String[] constants = specString.substring(specString.indexOf(':') + 1).split(";", -1);
        pos = 0;
        for (int entry = 0; entry < count; entry++) {
            if (spec.baseType[entry] != CONST) continue;
            final Vector group = new Vector();
            while (constants[pos].length() > 0) group.add(constants[pos++]);
            pos++;
            spec.constants[entry] = (String[]) group.toArray(new String[group.size()]);
        }
        return new Protocol(spec, -1);
    }

    private static Object defaultValue(final int baseType) {
        switch (baseType) {
        case BOOLEAN: return Boolean.FALSE;
        case SHORT: return Short.valueOf((short) 0);
        case INT: return Integer.valueOf(0);
        case LONG: return Long.valueOf(0);
        case FLOAT: return Float.valueOf(0);
        case STRING: return "";
        default: return Byte.valueOf((byte) 0);
        }
    }

    private int entry(final String name) {
        return ((Integer) this.spec.index.get(name)).intValue();
    }

    /** creates an empty message of that type; its arrays are empty, its nested messages missing */
    public Protocol newProtocol(final String typeName) {
        return new Protocol(this.spec, entry(typeName));
    }

    public String getTypeName() {
        return this.spec.names[this.type];
    }

    public boolean isType(final String typeName) {
        return this.type >= 0 && getTypeName().equals(typeName);
    }

    /** @return true if the message holds that member */
    public boolean contains(final String member) {
        return this.values.containsKey(member);
    }

    /** @return the nested message or null */
    public Protocol get(final String member) {
        final Object value = this.values.get(member);
        return value instanceof Protocol ? (Protocol) value : null;
    }

    /** @return the live array: Protocol elements for messages, boxed values for simple types */
    public Vector getArray(final String member) {
        return (Vector) this.values.get(member);
    }

    public String getString(final String member) {
        return (String) this.values.get(member);
    }

    private Number number(final String member) {
        final Object value = this.values.get(member);
        return value instanceof Number ? (Number) value : Byte.valueOf((byte) 0);
    }

    public short getShort(final String member) { return number(member).shortValue(); }
    public int getInt(final String member) { return number(member).intValue(); }
    public long getLong(final String member) { return number(member).longValue(); }
    public byte getByte(final String member) { return number(member).byteValue(); }
    public float getFloat(final String member) { return number(member).floatValue(); }

    public boolean getBoolean(final String member) {
        return Boolean.TRUE.equals(this.values.get(member));
    }

    public void setString(final String member, final String value) { this.values.put(member, value); }
    public void setShort(final String member, final short value) { this.values.put(member, Short.valueOf(value)); }
    public void setInt(final String member, final int value) { this.values.put(member, Integer.valueOf(value)); }
    public void setLong(final String member, final long value) { this.values.put(member, Long.valueOf(value)); }
    public void setFloat(final String member, final float value) { this.values.put(member, Float.valueOf(value)); }
    public void setBoolean(final String member, final boolean value) { this.values.put(member, Boolean.valueOf(value)); }

    /** sets a byte or the ordinal of a constant */
    public void setByte(final String member, final byte value) { this.values.put(member, Byte.valueOf(value)); }

    public void set(final String member, final Protocol value) { this.values.put(member, value); }

    /** @return the ordinal of the constant that the member holds */
    public byte getConstAsOrdinal(final String member) {
        return getByte(member);
    }

    /** @return the ordinal of that constant in the member's group, or null */
    public Byte getConstOrdinal(final String member, final String constant) {
        final String[] group = this.spec.constants[entry(member)];
        for (int i = 0; group != null && i < group.length; i++) {
            if (group[i].equals(constant)) return Byte.valueOf((byte) i);
        }
        return null;
    }

    /** @return the colour of the COLOR member, or of this message when it is a COLOR */
    public Color getColor() {
        final Protocol color = isType("COLOR") ? this : get("COLOR");
        return new Color(color.getByte("RED") & 0xff, color.getByte("GREEN") & 0xff, color.getByte("BLUE") & 0xff);
    }

    public String toString() {
        return getTypeName() + this.values;
    }

    /** writes the message: its type's index, then its members */
    public void write(final DataOutputStream out) throws IOException {
        out.writeShort(this.type);
        writeMembers(out);
    }

    /** reads the next message that write wrote */
    public Protocol read(final DataInputStream in) throws IOException {
        final Protocol message = new Protocol(this.spec, in.readShort());
        message.readMembers(in);
        return message;
    }

    private void writeMembers(final DataOutputStream out) throws IOException {
        for (int i = 0; i < this.spec.members[this.type].length; i++) {
            final int member = this.spec.members[this.type][i];
            final Object value = this.values.get(this.spec.names[member]);
            if (!this.spec.arrays[this.type][i]) {
                writeValue(out, member, value);
                continue;
            }
            final Vector elements = (Vector) value;
            out.writeInt(elements.size());
            for (int j = 0; j < elements.size(); j++) writeValue(out, member, elements.get(j));
        }
    }

    private void writeValue(final DataOutputStream out, final int entry, final Object value) throws IOException {
        switch (this.spec.baseType[entry]) {
        case MESSAGE:
            out.writeBoolean(value != null);
            if (value != null) ((Protocol) value).writeMembers(out);
            break;
        case BOOLEAN: out.writeBoolean(((Boolean) value).booleanValue()); break;
        case SHORT: out.writeShort(((Number) value).shortValue()); break;
        case INT: out.writeInt(((Number) value).intValue()); break;
        case LONG: out.writeLong(((Number) value).longValue()); break;
        case FLOAT: out.writeFloat(((Number) value).floatValue()); break;
        case STRING: out.writeUTF((String) value); break;
        default: out.writeByte(((Number) value).byteValue());
        }
    }

    private void readMembers(final DataInputStream in) throws IOException {
        for (int i = 0; i < this.spec.members[this.type].length; i++) {
            final int member = this.spec.members[this.type][i];
            final String name = this.spec.names[member];
            if (this.spec.arrays[this.type][i]) {
                final int count = in.readInt();
                for (int j = 0; j < count; j++) getArray(name).add(readValue(in, member));
            } else {
                final Object value = readValue(in, member);
                if (value != null) this.values.put(name, value);
            }
        }
    }

    private Object readValue(final DataInputStream in, final int entry) throws IOException {
        switch (this.spec.baseType[entry]) {
        case MESSAGE:
            if (!in.readBoolean()) return null;
            final Protocol message = new Protocol(this.spec, entry);
            message.readMembers(in);
            return message;
        case BOOLEAN: return Boolean.valueOf(in.readBoolean());
        case SHORT: return Short.valueOf(in.readShort());
        case INT: return Integer.valueOf(in.readInt());
        case LONG: return Long.valueOf(in.readLong());
        case FLOAT: return Float.valueOf(in.readFloat());
        case STRING: return in.readUTF();
        default: return Byte.valueOf(in.readByte());
        }
    }
}
