/*
 * Turns numbers into sequences of named voice clips and maps each clip to an asset file name.
 * speakNumber speaks the integer part through speakInteger, which splits it into four-digit groups
 * read by speakGroup, then appends "point" and each decimal digit; clearIfAllZero drops zero clips
 * queued below a round place. getFileName joins language, gender and name into the file
 * VoicePlayer opens.
 */
package com.cymetro.mondeerscale.voice;

import android.annotation.SuppressLint;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class VoiceClip {
    private String name;
    private int language = 1; // 0=en, 1=ch
    private int gender = 1; // 0=male, 1=female

    public static VoiceClip createClip(String name, int gender, int language) {
        VoiceClip vc = new VoiceClip();
        vc.name = name;
        vc.gender = gender;
        vc.language = language;
        return vc;
    }

    @SuppressLint("DefaultLocale")
    public static List<VoiceClip> speakNumber(double num, int gender, int language) {
        List<VoiceClip> clips = new ArrayList<VoiceClip>();
        clips.addAll(speakInteger((int) num, gender, language));

        // Locale.US keeps the decimal separator a '.', which indexOf below looks for.
        String s = (num - (int) num > 0) ? String.format(Locale.US, "%.2f", num) : String.format(Locale.US, "%d", (int) num);
        int dotIndex = s.indexOf('.');
        if (dotIndex >= 0) {
            for (int i = dotIndex; i < s.length(); ++i) {
                char c = s.charAt(i);
                if (c == '.') {
                    clips.add(createClip("point", gender, language));
                } else {
                    String[] seq = {"0", "1", "2", "3", "4", "5", "6", "7", "8", "9"};
                    clips.add(createClip(seq[c - '0'], gender, language));
                }
            }
        }

        return clips;
    }

    private static List<VoiceClip> speakInteger(int num, int gender, int language) {
        List<VoiceClip> clips = new ArrayList<VoiceClip>();
        String s = String.valueOf(num);
        List<List<VoiceClip>> groups = new ArrayList<List<VoiceClip>>();

        // Only the last eight digits are kept, so at most two four-digit groups exist and posList
        // never needs a third entry.
        if (s.length() > 8) {
            s = s.substring(s.length() - 8);
        }

        String[] posList = {"", "ten_thousands"};
        int groupNum = 0;

        while (true) {
            // Takes the last up to four digits as the next group and leaves the rest in s;
            // "123456" gives "3456", then "12", then an empty group ends the loop.
            int index = s.length() - 1 - 4;
            if (index < -1) {
                index = -1;
            }

            String group = s.substring(index + 1, index + 1 + Math.min(4, s.length()));
            s = s.substring(0, index + 1);

            // Groups were collected lowest first, so they are appended in reverse to read highest
            // first.
            if (group.length() == 0) {
                for (int i = groups.size() - 1; i >= 0; --i) {
                    clips.addAll(groups.get(i));
                }
                return clips;
            }

            List<VoiceClip> vcs = new ArrayList<VoiceClip>();
            // An all-zero group stays silent unless it is the only group, so 50000 reads 5,
            // ten_thousands while 0 is still read as 0.
            if (s.length() == 0 || !group.matches("0+")) {
                vcs.addAll(speakGroup(group, gender, language));
            }
            if (posList[groupNum].length() > 0) {
                vcs.add(createClip(posList[groupNum], gender, language));
            }
            groups.add(vcs);
            groupNum++;
        }
    }

    /**
     * Clears clips when every digit right of index is '0'; for "100" the queued zero clips are
     * cleared before 1, hundred is added.
     */
    private static void clearIfAllZero(String s, int index, List<VoiceClip> clips) {
        String restString = s.substring(index + 1);

        boolean isAllZero = true;
        int firstZeroIndex = 999;
        int lastZeroIndex = -1;

        for (int i = 0; i < restString.length(); ++i) {
            char c = restString.charAt(i);

            if (c != '0') {
                isAllZero = false;
            } else {
                if (i < firstZeroIndex) {
                    firstZeroIndex = i;
                }
                if (i > lastZeroIndex) {
                    lastZeroIndex = i;
                }
            }
        }

        if (isAllZero) {
            clips.clear();
        }
    }

    /**
     * Reads up to four digits right to left, prepending clips, with j as the place (units, tens,
     * hundreds, thousands). Tens use seq2 names, so 12 is 10, 2 and 20 is just 20. A zero after
     * another zero replaces the earlier zero clip, so 1005 is 1, thousand, 0, 5 and 105 is 1,
     * hundred, 0, 5.
     */
    private static List<VoiceClip> speakGroup(String s, int gender, int language) {
        List<VoiceClip> clips = new ArrayList<VoiceClip>();

        String[] seq = {"0", "1", "2", "3", "4", "5", "6", "7", "8", "9"};
        String[] seq2 = {"10", "20", "30", "40", "50", "60", "70", "80", "90"};

        for (int i = s.length() - 1, j = 0; i >= 0; --i, ++j) {
            char c = s.charAt(i);
            char nextChar = (char) 255;
            if (i < s.length() - 1) {
                nextChar = s.charAt(i + 1);
            }

            if (j == 0) {
                clips.add(0, createClip(seq[c - '0'], gender, language));
            }
            if (j == 1) {
                clearIfAllZero(s, i, clips);

                if (c == '0') {
                    clips.add(0, createClip(seq[c - '0'], gender, language));
                } else {
                    clips.add(0, createClip(seq2[c - '0' - 1], gender, language));
                }
            }
            if (j == 2) {
                if (c == '0') {
                    if (nextChar == '0') {
                        clips.remove(0);
                    }
                    clips.add(0, createClip(seq[c - '0'], gender, language));
                } else {
                    clearIfAllZero(s, i, clips);

                    clips.add(0, createClip("hundred", gender, language));
                    clips.add(0, createClip(seq[c - '0'], gender, language));
                }
            }
            if (j == 3) {
                if (c == '0') {
                    if (nextChar == '0') {
                        clips.remove(0);
                    }
                    clips.add(0, createClip(seq[c - '0'], gender, language));
                } else {
                    clearIfAllZero(s, i, clips);

                    clips.add(0, createClip("thousand", gender, language));
                    clips.add(0, createClip(seq[c - '0'], gender, language));
                }
            }
        }
        return clips;
    }

    /**
     * Returns null for a language or gender other than 0 or 1, or a null name; name "point",
     * gender 1, language 0 gives en_female_point.mp3.
     */
    public String getFileName() {
        String language = null;
        if (this.language == 1) {
            language = "ch";
        } else if (this.language == 0) {
            language = "en";
        }

        String gender = null;
        if (this.gender == 0) {
            gender = "male";
        } else if (this.gender == 1) {
            gender = "female";
        }

        if (gender == null || language == null || name == null) {
            return null;
        } else {
            return language + "_" + gender + "_" + name + ".mp3";
        }
    }
}
