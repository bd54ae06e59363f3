/*
 * Runs the app's SQLite DAOs and AppPreferences under Robolectric against the test Application,
 * checking ordering, search, deletion, per-playlist rows and upserts. Each test opens its DAOs,
 * fills them with rows built by song, and closes them at the end. Two of the tests then assert
 * that ShadowCloseGuard recorded no errors.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCloseGuard;

import java.io.File;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class DaoTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private static Song song(int id, String artist, String title) {
        Song song = new Song();
        song.setId(id);
        song.setArtist(artist);
        song.setTitle(title);
        song.setUrl("http://127.0.0.1/" + id);
        return song;
    }

    /**
     * Appends each title followed by ';', so order shows in the result: [Gone, Hello] gives
     * "Gone;Hello;" and an empty list gives "".
     */
    private static String titles(ArrayList<Song> songs) {
        StringBuilder titles = new StringBuilder();
        for (Song song : songs) titles.append(song.getTitle()).append(';');
        return titles.toString();
    }

    @Test
    public void downloadedTracksListSearchAndDelete() throws Exception {
        DownloadedTrackDao dao = new DownloadedTrackDao(app);
        dao.open();
        File first = File.createTempFile("first", ".mp3");
        File second = File.createTempFile("second", ".mp3");
        Song one = song(1, "Lisa", "Hello");
        one.setDownloadPath(first.getPath());
        Song two = song(2, "Rose", "Gone");
        two.setDownloadPath(second.getPath());
        dao.insert(one);
        dao.insert(two);

        assertEquals("Gone;Hello;", titles(dao.getAll()));
        // Search matches substrings: "lo" is found only in "Hello", and "os" appears in no title
        // but is in the artist "Rose", so the artist is searched too; an empty term matches every
        // row.
        assertEquals("Hello;", titles(dao.search("lo")));
        assertEquals("Gone;", titles(dao.search("os")));
        assertEquals("Gone;Hello;", titles(dao.search("")));

        // Deleting by song id removes the row and also the file at its download path; a second
        // delete of the same id finds nothing and gives false.
        assertTrue(dao.deleteBySongId(1));
        assertFalse(first.exists());
        assertEquals("Gone;", titles(dao.getAll()));
        assertFalse(dao.deleteBySongId(1));

        // Once the file is removed outside the DAO, isDownloaded turns false and getPathBySongId
        // gives null while the row is still there, so both results depend on the file still
        // existing on disk.
        assertTrue(dao.isDownloaded(2));
        assertTrue(second.delete());
        assertFalse(dao.isDownloaded(2));
        assertNull(dao.getPathBySongId(2));
        dao.close();
        assertEquals(new ArrayList<>(), ShadowCloseGuard.getErrors());
    }

    @Test
    public void playlistsAndTheirSongs() {
        PlaylistDao playlists = new PlaylistDao(app);
        PlaylistSongDao songs = new PlaylistSongDao(app);
        playlists.open();
        songs.open();
        // insert returns the new playlist's id boxed, and that id is the key that PlaylistSongDao
        // and rename use.
        int rock = playlists.insert("Rock").intValue();
        int pop = playlists.insert("Pop").intValue();
        playlists.rename("Pop hits", pop);
        songs.insert(song(1, "A", "One"), rock);
        songs.insert(song(2, "B", "Two"), rock);
        // Song id 1 goes into two playlists, and each keeps its own row, as the later counts and
        // titles show.
        songs.insert(song(1, "A", "One"), pop);

        // Counts come from the rows added through PlaylistSongDao, so getAll sees them: "Pop hits"
        // is listed first with 1 song, and rock comes second with 2.
        ArrayList<Playlist> all = playlists.getAll();
        assertEquals(2, all.size());
        assertEquals("Pop hits", all.get(0).getTitle());
        assertEquals(1, all.get(0).getCount());
        assertEquals(rock, all.get(1).getId());
        assertEquals(2, all.get(1).getCount());

        // updateTitle takes the title, then the playlist id, then the song id, and changes only
        // that playlist's row: pop's copy of song 1 stays "One".
        songs.updateTitle("Uno", rock, 1);
        assertEquals("Two;Uno;", titles(songs.getSongsByPlaylist(rock)));
        assertEquals("One;", titles(songs.getSongsByPlaylist(pop)));

        assertTrue(songs.deleteSong(rock, 2));
        assertEquals("Uno;", titles(songs.getSongsByPlaylist(rock)));

        // Removing a playlist takes two calls, one to each DAO, and the test makes both before it
        // checks the counts.
        assertTrue(playlists.delete(rock));
        assertTrue(songs.deletePlaylist(rock));
        assertEquals(0, songs.countSongs(rock));
        assertEquals(1, playlists.getAll().size());
        assertEquals(1, songs.countSongs(pop));
        songs.close();
        playlists.close();
    }

    @Test
    public void playedTrackLookupGivesTheNewestRepeat() {
        CurrentTrackDao dao = new CurrentTrackDao(app);
        dao.open();
        assertNull(dao.findBySongId(3));
        dao.insert(song(3, "A", "Old title"));
        // The same song id is inserted twice, and findBySongId gives the later row.
        dao.insert(song(3, "A", "New title"));
        assertEquals("New title", dao.findBySongId(3).getTitle());
        dao.close();
    }

    @Test
    public void jsonCacheFreshnessAndUpsert() {
        JsonCacheDao dao = new JsonCacheDao(app);
        dao.open();
        String url = "http://127.0.0.1/api.php?page=1";
        // A URL that has never been saved needs an update; after save it does not, and
        // markAllStale makes it need one again while its data stays readable.
        assertTrue(dao.needsUpdate(url));
        dao.save(url, "[1]");
        assertFalse(dao.needsUpdate(url));
        int id = dao.getIdByUrl(url);

        dao.markAllStale();
        assertTrue(dao.needsUpdate(url));
        assertEquals("[1]", dao.getDataJson(url));

        // Saving again to a known URL updates the row in place: the id is unchanged, the data is
        // replaced and the row counts as fresh again.
        dao.save(url, "[2]");
        assertEquals(id, dao.getIdByUrl(url));
        assertEquals("[2]", dao.getDataJson(url));
        assertFalse(dao.needsUpdate(url));
        dao.close();
        assertEquals(new ArrayList<>(), ShadowCloseGuard.getErrors());
    }

    @Test
    public void settingsSurviveAFreshReadAndKeepTheirDefaults() {
        // These are the defaults on fresh preferences: replaying 1, download count 10, no
        // SoundCloud client id and shuffle off.
        assertEquals(1, AppPreferences.getReplayingPlay(app));
        assertEquals(10, AppPreferences.getNumberOfExistsDownload(app));
        assertNull(AppPreferences.getApiPlayerSoundcloud(app));
        assertFalse(AppPreferences.isShufflePlay(app));

        // Each setter reports true, and the values read back through the same getters.
        assertTrue(AppPreferences.setReplayingPlay(app, 0));
        assertTrue(AppPreferences.setShufflePlay(app, true));
        assertTrue(AppPreferences.setNumberOfExistsDownload(app, 3));
        assertTrue(AppPreferences.setApiPlayerSoundcloud(app, "client42"));
        assertEquals(0, AppPreferences.getReplayingPlay(app));
        assertTrue(AppPreferences.isShufflePlay(app));
        assertEquals(3, AppPreferences.getNumberOfExistsDownload(app));
        assertEquals("client42", AppPreferences.getApiPlayerSoundcloud(app));
    }
}
