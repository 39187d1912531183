/*
 * Copies the device's audio library from MediaStore into MusicDatabase. refreshLibrary reads songs
 * and lets filterNewSongs narrow them. It then syncs albums with merged art, then artists, then
 * songs, and finally genre mappings, stopping as soon as a sync returns false. Genre mapping looks
 * up database song ids by path, so it has to run after the songs are saved. removeMissingSongs
 * removes paths whose files no longer exist, from both the database and playlists.
 */
package music.technostore.mp3player.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Pair;

import com.a.a.h;
import com.a.a.j;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import music.technostore.mp3player.model.Album;
import music.technostore.mp3player.model.Artist;
import music.technostore.mp3player.model.Genre;
import music.technostore.mp3player.model.Song;
import music.technostore.mp3player.provider.MusicDatabase;
import music.technostore.mp3player.provider.PlaylistProvider;

public class MediaStoreSync {
	public static void refreshLibrary(Context context) {
		List<Song> songs = querySongs(context);

		// With no songs to sync, only the art of existing albums is updated and every other step
		// is skipped.
		if (songs.isEmpty()) {
			storeAlbums(context);
			return;
		}

		if (!mergeAlbumArt(context, songs)) {
			return;
		}

		if (!saveSongAlbums(context, songs)) {
			return;
		}

		if (!saveSongs(songs)) {
			return;
		}

		syncGenreMappings(context, songs);
	}

	private static void storeAlbums(Context context) {
		List<Album> albums = queryAlbums(context);
		MusicDatabase.getInstance().updateAlbumArts(albums);
	}

	public static void removeMissingSongs(Context context) {
		SyncState.getEntries().add(SyncState.ENTRY);

		// The lambda is true for a stored path whose file no longer exists; the resulting list
		// goes to both deleteSongs and PlaylistProvider.removeTracks.
		List<String> missingSongPaths = j.a(MusicDatabase.getInstance().getSongPaths())
				.a((com.a.a.a.j<String>) path -> !new File(path).exists())
				.c();

		MusicDatabase.getInstance().deleteSongs(missingSongPaths);

		PlaylistProvider.removeTracks(context, missingSongPaths);
	}

	private static boolean saveSongAlbums(Context context, List<Song> songs) {
		List<Artist> artists = j.a(songs)
				.a((com.a.a.a.e_2<Song, Artist>) song -> {
					// TextUtils.isEmpty is true for null or empty. The song object itself is
					// changed, so saveSongs later stores "<unknown>" as well.
					if (TextUtils.isEmpty(song.artist)) {
						song.artist = "<unknown>";
					}
					return new Artist(song.artistId, song.artist, 1, 1);
				})
				.b((com.a.a.a.e_2<Artist, Long>) artist -> artist.id)
				.c();

		// An empty list skips syncArtists and still lets refreshLibrary continue.
		if (artists.isEmpty()) {
			return true;
		}

		return MusicDatabase.getInstance().syncArtists(artists);
	}

	private static boolean mergeAlbumArt(Context context, List<Song> songs) {
		List<Album> infoAlbums = queryAlbums(context);
		// Albums come from AlbumMatcher over the songs. Art is taken only from the MediaStore
		// album with an equal id, and albumArt is left as it was when no such album exists.
		List<Album> albums = AlbumMatcher.matchAlbums(songs);

		j.a(albums)
				.a(album -> {
					h<Album> artAlbum = j.a(infoAlbums)
							.a((com.a.a.a.j<Album>) info -> info.id == album.id)
							.e();

					if (artAlbum.c()) {
						album.albumArt = artAlbum.b().albumArt;
					}
				});

		return MusicDatabase.getInstance().syncAlbums(albums);
	}

	private static List<Album> queryAlbums(Context context) {
		List<Album> albums = new ArrayList<>();
		Uri uri = MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI;
		String[] projection = {
				"_id", "album", "artist_id", "artist", "album_art"
		};

		// A null cursor gives an empty list. If reading fails partway, the exception's stack trace
		// is printed and the albums read before it are still returned.
		Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
		if (cursor != null) {
			try {
				while (cursor.moveToNext()) {
					// The literal projection names must match the Albums constants used for
					// lookup; otherwise getColumnIndexOrThrow throws and the loop ends in the
					// catch.
					Album album = new Album(
							cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Audio.Albums._ID)),
							cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Albums.ALBUM)),
							cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Albums.ARTIST)),
							cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Audio.Albums.ARTIST_ID)),
							0,
							0);

					album.albumArt = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Albums.ALBUM_ART));

					albums.add(album);
				}
			} catch (Exception e) {
				ThrowableExtension.printStackTrace(e);
			} finally {
				cursor.close();
			}
		}

		return albums;
	}

	/**
	 * MediaStore pairs hold MediaStore ids, and database ids differ, so this builds translation
	 * tables: songs by path and genres by name. Example: MediaStore song 42 in genre 7, stored in
	 * the database as song 3 with genre id 2, yields the mapping (3, 2).
	 */
	private static void syncGenreMappings(Context context, List<Song> allSongs) {
		List<Genre> allGenres = queryGenres(context);

		// No genres in MediaStore means no genre or mapping changes at all.
		if (allGenres.isEmpty()) {
			return;
		}

		MusicDatabase database = MusicDatabase.getInstance();
		List<Pair<Integer, Integer>> genreSongsMap = queryGenreMembers(context, allGenres);

		List<Pair<Integer, Integer>> maps = j.a(genreSongsMap)
				.a((com.a.a.a.j<Pair<Integer, Integer>>) media -> j.a(allSongs)
						.c((com.a.a.a.j<Song>) song -> media.first == song.id))
				.c();

		List<Genre> genres = j.a(allGenres)
				.a((com.a.a.a.j<Genre>) genre -> j.a(maps)
						.c((com.a.a.a.j<Pair<Integer, Integer>>) mp -> mp.second == genre.id))
				.c();

		database.syncGenres(genres);

		logIdMap(genreSongsMap, "Map in MediaStore");

		List<Song> songs = j.a(allSongs)
				.a((com.a.a.a.j<Song>) song -> j.a(maps)
						.c((com.a.a.a.j<Pair<Integer, Integer>>) mp -> mp.first == song.id))
				.c();

		List<Pair<Integer, Integer>> songIdPairs = new ArrayList<>();
		for (Song song : songs) {
			int newId = database.getSongId(song.path);
			// A -1 result is skipped, which leaves that song without any genre mapping.
			if (newId == -1) {
				continue;
			}

			songIdPairs.add(Pair.create((int) song.id, newId));
		}

		logIdMap(songIdPairs, "Song id map");

		List<Genre> genresWithSongs = j.a(genres)
				.a((com.a.a.a.j<Genre>) genre -> j.a(genreSongsMap)
						.c((com.a.a.a.j<Pair<Integer, Integer>>) pair -> pair.second == genre.id))
				.c();

		List<Pair<Integer, Integer>> genreIdPairs = new ArrayList<>();
		for (Genre genre : genresWithSongs) {
			// Genres are matched by name, because database genre ids need not equal MediaStore
			// ids.
			int newId = database.getGenreId(genre.name);
			if(newId == -1) {
				continue;
			}

			genreIdPairs.add(Pair.create(genre.id, newId));
		}

		logIdMap(genreIdPairs, "Genre id map");

		// Each output pair is (database track id, database genre id), translated through
		// songIdPairs and genreIdPairs, which know only the songs of this run (maps).
		List<Pair<Integer, Integer>> genreMappings = j.a(maps)
				.a((com.a.a.a.j<Pair<Integer, Integer>>) media -> j.a(songIdPairs)
						.c((com.a.a.a.j<Pair<Integer, Integer>>) song -> media.first.equals(song.first))
						&& j.a(genreIdPairs)
						.c((com.a.a.a.j<Pair<Integer, Integer>>) g -> media.second.equals(g.first)))
				.a((com.a.a.a.e_2<Pair<Integer, Integer>, Pair<Integer, Integer>>) media -> {
					h<Pair<Integer, Integer>> music = j.a(songIdPairs)
							.a((com.a.a.a.j<Pair<Integer, Integer>>) song -> media.first.equals(song.first))
							.e();

					h<Pair<Integer, Integer>> genre = j.a(genreIdPairs)
							.a((com.a.a.a.j<Pair<Integer, Integer>>) g -> media.second.equals(g.first))
							.e();

					music.c();

					genre.c();

					return Pair.create(music.b().second, genre.b().second);
				})
				.c();

		MusicDatabase.getInstance().insertGenreMappings(genreMappings);
	}

	private static void logIdMap(List<Pair<Integer, Integer>> pairs, String logTag) {
		// Intentionally empty.
	}

	public static boolean saveSongs(List<Song> songs) {
		return MusicDatabase.getInstance().syncSongs(songs);
	}

	/**
	 * Runs one query per genre, and each row gives (member _ID, genre id). Unlike queryAlbums
	 * there is no catch, so an exception propagates after the cursor is closed.
	 */
	private static List<Pair<Integer, Integer>> queryGenreMembers(Context context, List<Genre> genres) {
		List<Pair<Integer, Integer>> genreSongPair = new ArrayList<>();

		for (Genre genre : genres) {
			Uri uri = MediaStore.Audio.Genres.Members.getContentUri("external", genre.id);
			String[] projection = {
					MediaStore.Audio.Genres.Members._ID,
			};

			Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
			if (cursor != null) {
				try {
					while (cursor.moveToNext()) {
						genreSongPair.add(Pair.create(
								cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Audio.Genres.Members._ID)),
								genre.id
						));

					}
				} finally {
					cursor.close();
				}
			}
		}

		return genreSongPair;
	}

	private static List<Genre> queryGenres(Context context) {
		List<Genre> allGenres = new ArrayList<>();

		// Each Genre gets 0 as its third argument; only id and name come from MediaStore.
		Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI, new String[]{
				MediaStore.Audio.Genres._ID,
				MediaStore.Audio.Genres.NAME,
		}, null, null, null);

		if (cursor != null) {
			try {
				while (cursor.moveToNext()) {
					allGenres.add(new Genre(
							cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Audio.Genres._ID)),
							cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Genres.NAME)),
							0));
				}
			} finally {
				cursor.close();
			}
		}

		return allGenres;
	}

	/**
	 * Song builds itself from the columns in Song.getProjection. The list is passed through
	 * filterNewSongs before it is returned.
	 */
	private static List<Song> querySongs(Context context) {
		List<Song> allSong = new ArrayList<>();

		Cursor cursor = context.getContentResolver().query(
				MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
				Song.getProjection(),
				null,
				null,
				null
		);

		if (cursor != null) {
			try {
				while (cursor.moveToNext()) {
					allSong.add(new Song(cursor));
				}
			} finally {
				cursor.close();
			}
		}

		return MusicDatabase.getInstance().filterNewSongs(allSong);
	}
}
