package standin.server;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;

/**
 * Stand-in for the sync server's store of one account (part of TrackerServer): the child, other,
 * nurse and data records the app uploaded, the uuids deleted on any phone and the home buttons.
 * It decides each sync the way the app's SyncClient expects the server to: the first upload is a
 * full one; later, each side gets the records it lacks or holds older, and the deletions.
 */
public final class SyncStore {
    static final String[] TABLES = { "child", "other", "nurse", "data" };
    /** Fields after uuid, created and modified, in wire order: Utf, Int, Long, Float, Bool, iMage. */
    private static final String[] TYPES = { "UILMI", "UBUIM", "LLLLB", "LLLLLLUIULLFM" };
    private static final String[][] NAMES = {
        { "name", "color", "dob", "pic", "sex" },
        { "type", "timed", "icon", "category", "image" },
        { "leftLeast", "leftMost", "rightLeast", "rightMost", "running" },
        { "childLeast", "childMost", "typeLeast", "typeMost", "start", "end", "extra", "units", "notes",
          "pausedAt", "pausedLength", "amt", "image" } };

    /** One stored record. */
    public static final class Record {
        public final int table;
        public final UUID uuid;
        public final long created;
        public final long modified;
        private final Object[] values;

        Record(int table, UUID uuid, long created, long modified, Object[] values) {
            this.table = table;
            this.uuid = uuid;
            this.created = created;
            this.modified = modified;
            this.values = values;
        }

        /** A field by its name: String, Integer, Long, Float, Boolean or byte[] (an image). */
        public Object get(String field) {
            String[] names = NAMES[table];
            for (int i = 0; i < names.length; i++) {
                if (names[i].equals(field)) {
                    return values[i];
                }
            }
            throw new IllegalArgumentException(field);
        }
    }

    public final String openId;
    private final List<Map<UUID, Record>> tables = new ArrayList<Map<UUID, Record>>();
    private final Set<UUID> deleted = new HashSet<UUID>();
    /** child uuid and order -> { created, modified, childLeast, childMost, typeLeast, typeMost, order } */
    private final Map<String, long[]> buttons = new TreeMap<String, long[]>();
    /** false until the first upload arrived: the next compare then asks for everything */
    private boolean uploaded = false;

    SyncStore(String openId) {
        this.openId = openId;
        for (int i = 0; i < TABLES.length; i++) {
            tables.add(new LinkedHashMap<UUID, Record>());
        }
    }

    public synchronized List<Record> records(String table) {
        return new ArrayList<Record>(tables.get(indexOf(table)).values());
    }

    private static int indexOf(String table) {
        for (int i = 0; i < TABLES.length; i++) {
            if (TABLES[i].equals(table)) {
                return i;
            }
        }
        throw new IllegalArgumentException(table);
    }

    /**
     * True when a phone with this many records, this newest modification time and no deletions
     * holds what the store holds: nothing to sync.
     */
    synchronized boolean holdsSameAs(long lastModified, int count) {
        if (!uploaded) {
            return false;
        }
        long newest = 0;
        int n = 0;
        for (Map<UUID, Record> table : tables) {
            n += table.size();
            for (Record r : table.values()) {
                newest = Math.max(newest, r.modified);
            }
        }
        for (long[] b : buttons.values()) {
            newest = Math.max(newest, b[1]);
        }
        return n == count && newest == lastModified;
    }

    /**
     * sync-compare: reads the phone's list (uuid and modified per table, its buttons, its
     * deletions) and answers 1 (send everything) before the first upload, else 2 with, per table,
     * the uuids the phone must send, the records it lacks or holds older and the uuids it must
     * delete, then the buttons it lacks or holds older.
     */
    synchronized byte[] compare(DataInputStream in) throws IOException {
        List<Map<UUID, Long>> phone = new ArrayList<Map<UUID, Long>>();
        for (int t = 0; t < TABLES.length; t++) {
            Map<UUID, Long> list = new HashMap<UUID, Long>();
            int n = in.readInt();
            for (int i = 0; i < n; i++) {
                long least = in.readLong();
                long most = in.readLong();
                list.put(new UUID(most, least), in.readLong());
            }
            phone.add(list);
        }
        Map<String, long[]> phoneButtons = new HashMap<String, long[]>();
        int n = in.readInt();
        for (int i = 0; i < n; i++) {
            long[] b = new long[7];
            for (int j = 0; j < 6; j++) {
                b[j] = in.readLong();
            }
            b[6] = in.readInt();
            phoneButtons.put(buttonKey(b), b);
            long[] mine = buttons.get(buttonKey(b));
            if (mine == null || b[1] > mine[1]) {
                buttons.put(buttonKey(b), b);
            }
        }
        n = in.readInt();
        for (int i = 0; i < n; i++) {
            long least = in.readLong();
            long most = in.readLong();
            UUID uuid = new UUID(most, least);
            deleted.add(uuid);
            for (Map<UUID, Record> table : tables) {
                table.remove(uuid);
            }
        }

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        if (!uploaded) {
            out.writeInt(1);
            return bytes.toByteArray();
        }
        out.writeInt(2);
        for (int t = 0; t < TABLES.length; t++) {
            List<UUID> need = new ArrayList<UUID>();
            List<UUID> gone = new ArrayList<UUID>();
            for (Map.Entry<UUID, Long> e : phone.get(t).entrySet()) {
                Record r = tables.get(t).get(e.getKey());
                if (deleted.contains(e.getKey())) {
                    gone.add(e.getKey());
                } else if (r == null || e.getValue() > r.modified) {
                    need.add(e.getKey());
                }
            }
            List<Record> send = new ArrayList<Record>();
            for (Record r : tables.get(t).values()) {
                Long theirs = phone.get(t).get(r.uuid);
                if (theirs == null || r.modified > theirs) {
                    send.add(r);
                }
            }
            writeUuids(out, need);
            out.writeInt(send.size());
            for (Record r : send) {
                writeRecord(out, r);
            }
            writeUuids(out, gone);
        }
        List<long[]> newer = new ArrayList<long[]>();
        for (Map.Entry<String, long[]> e : buttons.entrySet()) {
            long[] theirs = phoneButtons.get(e.getKey());
            if (theirs == null || e.getValue()[1] > theirs[1]) {
                newer.add(e.getValue());
            }
        }
        out.writeInt(newer.size());
        for (long[] b : newer) {
            for (int j = 0; j < 6; j++) {
                out.writeLong(b[j]);
            }
            out.writeInt((int) b[6]);
        }
        return bytes.toByteArray();
    }

    /**
     * sync-receive: the records the phone sent, each table a count and then each record behind
     * a presence flag. A record is kept unless the store holds a newer one or it was deleted.
     */
    synchronized void receive(DataInputStream in) throws IOException {
        for (int t = 0; t < TABLES.length; t++) {
            int n = in.readInt();
            for (int i = 0; i < n; i++) {
                if (!in.readBoolean()) {
                    continue;
                }
                Record r = readRecord(in, t);
                Record old = tables.get(t).get(r.uuid);
                if (!deleted.contains(r.uuid) && (old == null || r.modified >= old.modified)) {
                    tables.get(t).put(r.uuid, r);
                }
            }
        }
        uploaded = true;
    }

    private static String buttonKey(long[] b) {
        return b[2] + ":" + b[3] + ":" + b[6];
    }

    private static void writeUuids(DataOutputStream out, List<UUID> uuids) throws IOException {
        out.writeInt(uuids.size());
        for (UUID u : uuids) {
            out.writeLong(u.getLeastSignificantBits());
            out.writeLong(u.getMostSignificantBits());
        }
    }

    /** A record as the phone sends it; its data records flag whether an image follows. */
    private static Record readRecord(DataInputStream in, int t) throws IOException {
        long least = in.readLong();
        long most = in.readLong();
        long created = in.readLong();
        long modified = in.readLong();
        String types = TYPES[t];
        Object[] values = new Object[types.length()];
        for (int i = 0; i < types.length(); i++) {
            switch (types.charAt(i)) {
                case 'U': values[i] = in.readUTF(); break;
                case 'I': values[i] = in.readInt(); break;
                case 'L': values[i] = in.readLong(); break;
                case 'F': values[i] = in.readFloat(); break;
                case 'B': values[i] = in.readBoolean(); break;
                default:
                    boolean image = t != 3 || in.readBoolean();
                    byte[] b = new byte[image ? in.readInt() : 0];
                    in.readFully(b);
                    values[i] = b;
            }
        }
        return new Record(t, new UUID(most, least), created, modified, values);
    }

    /** A record as the phone reads it: the image is always there, empty when there is none. */
    private static void writeRecord(DataOutputStream out, Record r) throws IOException {
        out.writeLong(r.uuid.getLeastSignificantBits());
        out.writeLong(r.uuid.getMostSignificantBits());
        out.writeLong(r.created);
        out.writeLong(r.modified);
        String types = TYPES[r.table];
        for (int i = 0; i < types.length(); i++) {
            Object v = r.values[i];
            switch (types.charAt(i)) {
                case 'U': out.writeUTF((String) v); break;
                case 'I': out.writeInt((Integer) v); break;
                case 'L': out.writeLong((Long) v); break;
                case 'F': out.writeFloat((Float) v); break;
                case 'B': out.writeBoolean((Boolean) v); break;
                default:
                    out.writeInt(((byte[]) v).length);
                    out.write((byte[]) v);
            }
        }
    }
}
