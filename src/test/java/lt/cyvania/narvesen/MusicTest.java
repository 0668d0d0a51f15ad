/*
 * Exercises the music post screen. Logged out, it offers login instead of download. Logged in, the
 * download button saves the song from the test backend into a folder on external storage, shows
 * and then hides a progress bar, and reveals a play button that fires a view intent for the saved
 * file. Without the folder the download fails with an error toast and the button stays. The shared
 * file and folders are removed after each test so the two cases do not see each other's files.
 */
package lt.cyvania.narvesen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import lt.cyvania.narvesen.model.UserProfile;
import lt.cyvania.narvesen.ui.activities.MusicActivity;

/** J4: a music post's song download and play; the download needs the code's folder. */
public class MusicTest extends AppTest {

    /**
     * These are the fixed paths the download is expected to write: this folder, under the file
     * name passed in the intent.
     */
    private static final File FOLDER = new File("/sdcard/Music");
    private static final File SONG = new File(FOLDER, "summer.wav");

    /**
     * Starts the app first, then opens the screen with the post id, a file URL on the test backend
     * and the file name.
     */
    private MusicActivity open() throws Exception {
        startApp();
        Intent intent = new Intent(App.instance(), MusicActivity.class).putExtra("id", 4)
                .putExtra("fileUrl", backend.getUrl() + "files/summer.wav").putExtra("fileName", "summer.wav");
        return Robolectric.buildActivity(MusicActivity.class, intent).setup().get();
    }

    @After
    public void removeSong() {
        // Deletes the file, then the folder, then its parent, in that order, because File.delete
        // removes only empty directories; each call returns false if its target is absent.
        SONG.delete();
        FOLDER.delete();
        FOLDER.getParentFile().delete();
    }

    @Test
    public void aLoggedInUserDownloadsTheSongThenPlaysIt() throws Exception {
        MusicActivity loggedOut = open();
        assertEquals(View.VISIBLE, loggedOut.findViewById(R.id.button_login).getVisibility());
        assertEquals(View.GONE, loggedOut.findViewById(R.id.download_song_button).getVisibility());

        logIn("seed-token-jonas", UserProfile.NATIVE);
        // The test creates the folder itself. mkdirs returns false when the folder already exists,
        // hence the isDirectory fallback.
        assertTrue(FOLDER.mkdirs() || FOLDER.isDirectory());
        final MusicActivity music = open();
        assertEquals(View.GONE, music.findViewById(R.id.button_login).getVisibility());
        music.findViewById(R.id.download_song_button).performClick();
        assertEquals(View.VISIBLE, music.findViewById(R.id.download_progress).getVisibility());
        waitUntil(() -> music.findViewById(R.id.play_song_button).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, music.findViewById(R.id.download_progress).getVisibility());
        // Progress must end at 100, and the written file must reach exactly 4044 bytes.
        assertEquals(100, ((ProgressBar) music.findViewById(R.id.download_progress)).getProgress());
        assertEquals(4044, SONG.length());

        music.findViewById(R.id.play_song_button).performClick();
        Intent play = shadowOf(music).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("audio/*", play.getType());
        // Play opens the saved file by its path with an audio wildcard type, leaving the choice of
        // player to the system.
        assertEquals(SONG.getPath(), play.getData().getPath());
    }

    @Test
    public void withoutTheFolderTheDownloadFailsAndStaysOffered() throws Exception {
        logIn("seed-token-jonas", UserProfile.NATIVE);
        final MusicActivity music = open();
        music.findViewById(R.id.download_song_button).performClick();
        // No folder was made in this case. The wait ends when the progress bar is hidden again;
        // then the error toast, the still-visible download button and the absent file are checked.
        waitUntil(() -> music.findViewById(R.id.download_progress).getVisibility() == View.GONE);
        assertEquals(music.getString(R.string.error), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, music.findViewById(R.id.download_song_button).getVisibility());
        assertFalse(SONG.exists());
    }
}
