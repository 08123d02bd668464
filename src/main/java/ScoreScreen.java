/*
 * Keeps a top-N score table as static state: a Vector of "name=score" strings in ranked order,
 * mirrored in an RMS record store. configure must run first, because it sets the store name, the
 * table size and the sort direction and then loads the stored records in sorted order.
 * Game.startApp calls it with "TOPSCORE", 5 and 2. qualifies tells whether a score would enter the
 * table. addScore inserts the score into the Vector, deletes the stored record of an entry pushed
 * out of the table and writes the new record. Each instance is a Form that shows either a name
 * prompt or the formatted table; Save calls addScore and then replaces the prompt with the table.
 */
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordComparator;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public class ScoreScreen extends Form implements CommandListener {

    public static final byte MODE_LIST = 1, MODE_GAME_OVER = 2;
    private static RecordStore recordStore;
    private static int maxEntries;
    private static String storeName;
    private static byte currentMode;
    /**
     * RecordComparator.FOLLOWS gives ascending order; any other value, such as the 2 Game passes,
     * gives descending order with the highest score first.
     */
    private static byte sortDirection;
    private static Vector scores;
    private Game game;
    private Form parent;
    private Command saveCommand = new Command(Assets.getString(Assets.SAVE_STRING), Command.SCREEN, 1);
    private Command cancelCommand = new Command(Assets.getString(Assets.CANCEL_STRING), Command.BACK, 1);
    private Command backCommand = new Command(Assets.getString(Assets.BACK_STRING), Command.BACK, 1);
    private TextField nameField;
    /**
     * Orders raw records by the number after the first '='; text that does not parse counts as 0.
     */
    static RecordComparator scoreComparator = new RecordComparator() {

        public int compare(byte[] record1, byte[] record2) {
            // get the index of the delimeter
            int i = 0;

            // Scans to the first '=' and then steps past it, so "ann=120" yields "120".
            while (i <= record1.length && record1[i] != '=') {
                i++;
            }

            i++;

            String r1_string = new String(record1, i, record1.length - i);


            int r1_score = 0;

            try {
                r1_score = Integer.parseInt(r1_string);
            } catch (NumberFormatException ne) {
            }

            // get the index of the delimeter
            i = 0;

            while (i <= record2.length && record2[i] != '=') {
                i++;
            }

            i++;

            String r2_string = new String(record2, i, record2.length - i);

            int r2_score = 0;

            try {
                r2_score = Integer.parseInt(r2_string);
            } catch (NumberFormatException ne) {
            }

            // With descending order, "ann=120" against "bob=90" returns PRECEDES, so ann is
            // enumerated first; equal scores are EQUIVALENT.
            if (r1_score == r2_score) {
                return RecordComparator.EQUIVALENT;
            } else if (r1_score > r2_score) {
                if (sortDirection == RecordComparator.FOLLOWS) {
                    return RecordComparator.FOLLOWS;
                } else {
                    return RecordComparator.PRECEDES;
                }
            } else {
                if (sortDirection == RecordComparator.FOLLOWS) {
                    return RecordComparator.PRECEDES;
                } else {
                    return RecordComparator.FOLLOWS;
                }
            }
        }
    };

    /**
     * Mode 0 asks for a name for Player.score. Other modes list the table. MODE_GAME_OVER adds a
     * line with the current score first. Only MODE_LIST replaces an empty table with the no-scores
     * text.
     */
    public ScoreScreen(Game game, Form parent, String title, int mode) {
        super(title);
        this.game = game;
        this.parent = parent;

        StringBuffer sb = null;

        // Mode 0 is name entry: the field starts as a single space and accepts at most 10
        // characters.
        if (mode == 0) {
            append(Assets.getString(Assets.SCORE_PREFIX_STRING) + Player.score);
            nameField = new TextField(Assets.getString(Assets.NAME_LABEL_STRING), " ", 10, TextField.ANY);
            append(nameField);

            addCommand(saveCommand);
            addCommand(cancelCommand);
        } else {
            if (mode == MODE_GAME_OVER) {

                append(new StringBuffer().append(Assets.getString(Assets.SCORE_LABEL_STRING)).append(": ").append(Player.score).append("\n\r").toString());

            }

            sb = formatScores();

            // This if has no braces, so only MODE_LIST gets the no-scores text; MODE_GAME_OVER
            // shows its score line followed by a possibly empty table.
            if (mode == MODE_LIST)

                if (sb.length() == 0) {
                    sb.append(Assets.getString(Assets.NO_SCORES_STRING));
                }

            append(sb.toString());

            addCommand(backCommand);

        }

        setCommandListener(this);
    }

    public void commandAction(Command c, Displayable d) {


        if (c == saveCommand) {

            // Saves the current Player.score under the typed name, then this same form switches to
            // showing the table.
            addScore(nameField.getString(), Player.score);

            removeCommand(saveCommand);
            removeCommand(cancelCommand);
            addCommand(backCommand);

            // Item 1, the text field, is deleted before item 0, the prompt, so index 0 still
            // refers to the prompt when it is removed.
            delete(1);
            delete(0);

            StringBuffer sb = formatScores();

            append(sb.toString());
        }

        if (c == cancelCommand) {
            Game.display.setCurrent(parent);
        }

        if (c == backCommand) {
            Game.display.setCurrent(parent);
        }


    }

    /**
     * Configures the storage record with max number of results, the sort order
     * and a record name.
     * @param recordStoreName String
     * @param max int
     * @param direction byte
     */
    public static void configure(String recordStoreName, int max, byte direction) {
        storeName = recordStoreName;
        maxEntries = max;
        sortDirection = direction;
        // Replaces any previous table before reloading it from the store.
        scores = new Vector(maxEntries);
        loadScores();
    }

    public static boolean qualifies(int score) {
        int i = 0;

        // While the table has fewer than maxEntries rows, every score qualifies.
        if (scores.size() < maxEntries) {
            return true;
        }

        // Looks for the first entry the score ties or beats; in a full descending table
        // 500,400,300,200,100, a score of 150 stops at 100 and qualifies, while 50 runs past the
        // end and does not.
        while (i < scores.size()) {
            String tmp = (String) scores.elementAt(i);
            String s = tmp.substring(tmp.indexOf('=') + 1, tmp.length());
            int is = 0;

            try {
                is = Integer.parseInt(s);
            } catch (NumberFormatException e) {
            }



            if (sortDirection == RecordComparator.FOLLOWS) {
                if (score <= is) {
                    break;
                }
            } else {
                if (score >= is) {
                    break;
                }
            }

            i++;
        }

        if (i < scores.size()) {
            return true;
        }

        return false;
    }

    public static void addScore(String name, int score) {
        try {
            int i = 0;

            // Format the results as name=score
            String record = new StringBuffer().append(name == null ? "player" : name).append("=").append(score).toString();
            boolean added = false;




            // Determine where this item should go in the record store
            if (scores.size() != 0) {

                for (i = 0; i < scores.size(); i++) {
                    String tmp = (String) scores.elementAt(i);
                    String s = tmp.substring(tmp.indexOf('=') + 1, tmp.length());
                    int is = 0;

                    try {
                        is = Integer.parseInt(s);
                    } catch (NumberFormatException e) {
                    }



                    // The new record goes before the first entry it ties or beats, so it ranks
                    // ahead of equal older scores; in descending order, 200 inserted into 300,200
                    // lands at index 1.
                    if (sortDirection == RecordComparator.FOLLOWS) {
                        if (score > is) {
                            continue;
                        }
                        scores.insertElementAt(record, i);
                        added = true;

                        break;
                    } else {
                        if (score < is) {
                            continue;
                        }
                        scores.insertElementAt(record, i);
                        added = true;



                        break;
                    }


                }

                // A score that beats no entry is appended only while the table has room.
                if (!added) {
                    if (scores.size() < maxEntries) {
                        scores.addElement(record);
                    }
                }

            } else {
                scores.addElement(record);
            }

            // The store is created if missing and closed after the write, also when it fails.
            // Exceptions are swallowed, leaving the table as already changed in memory.
            recordStore = RecordStore.openRecordStore(storeName, true);

            // Insertion can push the table to maxEntries + 1 rows; the last row is dropped, and
            // the first stored record with exactly the same text is deleted.
            if (scores.size() > maxEntries) {
                String cleanNeeded = (String) scores.elementAt(scores.size() - 1);

                scores.removeElementAt(scores.size() - 1);

                RecordEnumeration re = recordStore.enumerateRecords(null, scoreComparator, false);
                int id;


                while (re.hasNextElement()) {
                    id = re.nextRecordId();

                    String tmp = new String(recordStore.getRecord(id));

                    if (tmp.equals(cleanNeeded)) {
                        recordStore.deleteRecord(id);
                        break;
                    }
                }
            }

            // getBytes and the new String calls in loadScores and addScore both use the platform
            // default encoding, so stored text reads back the same way.
            byte[] bytes = record.getBytes();
            recordStore.addRecord(bytes, 0, bytes.length);


        } catch (Exception e) {
        } finally {
            try {
                recordStore.closeRecordStore();
            } catch (Exception e) {
            }
        }
    }

    private static void loadScores() {
        try {
            recordStore = RecordStore.openRecordStore(storeName, true);
            // Reload any previous scores

            RecordEnumeration re = recordStore.enumerateRecords(null, scoreComparator, false);

            while (re.hasNextElement()) {
                scores.addElement(new String(re.nextRecord()));


            }

        } catch (Exception e) {
        } finally {
            try {
                recordStore.closeRecordStore();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Each row has the form "1. ann ... 120" followed by a newline; an empty table gives an empty
     * buffer, which the constructor checks for.
     */
    public static StringBuffer formatScores() {
        StringBuffer sb = new StringBuffer();
        int i;

        for (i = 0; i < scores.size(); i++) {

            String tmp = (String) scores.elementAt(i);

            sb.append(i + 1).append(". ");
            sb.append(tmp.substring(0, tmp.indexOf('=')));
            sb.append(" ... ");
            sb.append(tmp.substring(tmp.indexOf('=') + 1, tmp.length()));
            sb.append("\n");
        }

        System.gc();

        return sb;
    }
}
