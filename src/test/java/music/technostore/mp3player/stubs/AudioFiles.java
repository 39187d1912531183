/*
 * Builds each file in two passes: first a raw PCM WAV with a 44-byte header and zeroed samples,
 * then a jaudiotagger read, tag update and commit on the same file.
 */
package music.technostore.mp3player.stubs;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;

/**
 * Writes small tagged audio files (silent 8 kHz mono WAV) for tests and runs over the media-store
 * stand-in.
 */
public final class AudioFiles {

    private AudioFiles() {
    }

    /**
     * A WAV file of the given length with the tags given; a null tag is left out.
     */
    public static File write(File file, int seconds, String title, String artist, String album,
                             String genre, int track) throws Exception {
        int rate = 8000;
        // 16-bit mono takes 2 bytes per sample, so one second at 8000 Hz is 16000 data bytes.
        int bytes = rate * seconds * 2;
        // Creating the parent folders lets callers pass a path inside folders that do not exist
        // yet.
        file.getParentFile().mkdirs();
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
            out.writeBytes("RIFF");
            // DataOutputStream writes big-endian while WAV fields are little-endian, hence
            // reverseBytes. The RIFF size counts the 36 header bytes that follow it plus the data,
            // so one second gives 16036.
            out.writeInt(Integer.reverseBytes(36 + bytes));
            out.writeBytes("WAVE");
            out.writeBytes("fmt ");
            out.writeInt(Integer.reverseBytes(16));
            // Format 1 is PCM, and the next field sets one channel.
            out.writeShort(Short.reverseBytes((short) 1));
            out.writeShort(Short.reverseBytes((short) 1));
            out.writeInt(Integer.reverseBytes(rate));
            // The byte rate is rate * 2 (16000), each block is 2 bytes, and each sample is 16
            // bits.
            out.writeInt(Integer.reverseBytes(rate * 2));
            out.writeShort(Short.reverseBytes((short) 2));
            out.writeShort(Short.reverseBytes((short) 16));
            out.writeBytes("data");
            out.writeInt(Integer.reverseBytes(bytes));
            out.write(new byte[bytes]);
        }
        AudioFile audioFile = AudioFileIO.read(file);
        Tag tag = audioFile.getTagOrCreateAndSetDefault();
        set(tag, FieldKey.TITLE, title);
        set(tag, FieldKey.ARTIST, artist);
        set(tag, FieldKey.ALBUM, album);
        set(tag, FieldKey.GENRE, genre);
        // A track number of 0 or less is left out.
        if (track > 0) {
            tag.setField(FieldKey.TRACK, String.valueOf(track));
        }
        // commit writes the updated tag back into the same file.
        audioFile.commit();
        return file;
    }

    private static void set(Tag tag, FieldKey key, String value) throws Exception {
        if (value != null) {
            tag.setField(key, value);
        }
    }
}
