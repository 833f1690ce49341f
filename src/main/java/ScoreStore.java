/*
 * Keeps a high-score table of eight entries in a MIDP record store, where each record is a level
 * number followed by a score as two big-endian ints. initStore creates the store and adds eight
 * placeholder records when it does not hold exactly eight. saveScore lets a new score replace the
 * last entry when it is higher and reorders the table by score. loadRecords reads the table back
 * as {level, score} pairs in record order 1 to 8.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

final class ScoreStore {


    public ScoreStore() {
        try {
            this.initStore();

        } catch (Exception error) {
            error.printStackTrace();
        }
    }

    /**
     * Returns the 8-byte record for one entry, or null if writing fails.
     */
    public final byte[] encodeRecord(int score, int levelNumber) {
        byte[] data = null;
        try {
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(output);

            out.writeInt(levelNumber);
            out.writeInt(score);

            data = output.toByteArray();
            out.close();
            output.close();


        } catch (Exception exc) {
            exc.printStackTrace();
        }
        return data;
    }

    /**
     * Returns {level, score}, and any int that is not read stays 0. The 4-byte placeholder from
     * initStore decodes as {0, 0}: the first readInt gets 0, and the second fails at end of data,
     * where the exception is swallowed.
     */
    public final int[] decodeRecord(byte[] data) {
        int[] result = new int[2];
        try {

            ByteArrayInputStream input = new ByteArrayInputStream(data);
            DataInputStream in = new DataInputStream(input);

            result[0] = in.readInt();
            result[1] = in.readInt();
            in.close();
            input.close();

        } catch (Exception err) {
        }

        return result;
    }

    /**
     * Opens the store without creating it, so a missing store leaves every slot null, and a
     * failure partway through leaves the remaining slots null. Record IDs 1 to 8 map to slots 0 to
     * 7.
     */
    public final int[][] loadRecords() {
        int[][] scores = new int[8][];
        RecordStore rs = null;

        try {

            rs = RecordStore.openRecordStore("Hawoleen", false);

            int i;
            for (i = 0; i < 8; i++) {
                scores[i] = decodeRecord(rs.getRecord(i + 1));
            }

        } catch (Exception e) {
        } finally {
            try {
                rs.closeRecordStore();
            } catch (Exception tae) {
            }
            rs = null;
        }

        return scores;
    }

    /**
     * Only record 8 can be replaced, and only by a higher score. The swaps then move higher scores
     * toward record 1 before all eight records are written back.
     */
    public final void saveScore(int score, int levelNumber) {

        RecordStore savedata = null;

        byte[] record = encodeRecord(score, levelNumber);

        try {
            savedata = RecordStore.openRecordStore("Hawoleen", true);

            byte[][] scores = new byte[8][];
            int[] values;
            int i, j;
            for (i = 0; i < 8; i++) {
                scores[i] = savedata.getRecord(i + 1);
                System.out.println("--->" + score);
            }
            values = decodeRecord(scores[7]);
            if (score > values[1]) {
                scores[7] = record;
            }


            for (i = 0; i < 8; i++) {
                values = decodeRecord(scores[i]);
                for (j = i + 1; j < 8; j++) {
                    int[] temp = decodeRecord(scores[j]);
                    if (values[1] < temp[1]) {
                        byte[] tmp = scores[i];
                        scores[i] = scores[j];
                        scores[j] = tmp;
                    }
                }
            }

            for (i = 0; i < 8; i++) {
                savedata.setRecord(i + 1, scores[i], 0, scores[i].length);
            }

            savedata.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void initStore() {
        RecordStore savedata = null;
        try {
            savedata = RecordStore.openRecordStore("Hawoleen", true);
            if (savedata.getNumRecords() != 8) {
                byte[] zeroArray = new byte[4];

                int i;
                for (i = 0; i < 8; i++) {
                    savedata.addRecord(zeroArray, 0, zeroArray.length);
                }

            }
            savedata.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
