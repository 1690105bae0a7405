/*
 * Reads the "playlists" feed into two linked structures: groups keeps one header row per playlist
 * in feed order, and videos maps each playlist_id to that playlist's video rows. The constructor
 * fills both in one pass, and getPlaylist later looks a playlist up by the same id.
 */
package com.zalralor.models;

import android.content.Context;

import com.zalralor.xml.AbstractReader;
import com.zalralor.xml.PlistFactory;
import com.zalralor.xml.PlistProperties;
import com.zalralor.xml.PlistReaderException;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

/**
 * Video playlists, each holding its videos in a "videos" list with the keys of VideosDataModel.
 */
public class PlaylistDataModel implements Serializable {
	private static final long serialVersionUID = 1L;
	public static final String TAG = PlaylistDataModel.class.getName();

	public static final String PLAYLISTS = "playlists";
	public static final String VIDEOS = "videos";
	public static final String PLAYLIST_ID = "playlist_id";
	public static final String PLAYLIST_TITLE = "playlist_title";
	public static final String THUMBNAIL = "thumbnail";

	private static final String[] keys = {PLAYLIST_ID, PLAYLIST_TITLE, THUMBNAIL};
	private ArrayList<DataRow> groups = new ArrayList<DataRow>();
	private HashMap<String, ArrayList<DataRow>> videos = new HashMap<String, ArrayList<DataRow>>();

	public PlaylistDataModel(String xmlUrl, Context context) throws PlistReaderException, IOException {
		AbstractReader xmlReader = PlistFactory.createReader();
		PlistProperties properties = xmlReader.parse(xmlUrl, context);
		Vector<PlistProperties> dicts = (Vector<PlistProperties>) properties.getPropertyRecursive(PLAYLISTS);

		for (PlistProperties dict : dicts) {
			DataRow group = PlistRows.read(dict, keys);
			groups.add(group);
			// A playlist whose videos can't be read still keeps its header row; it just gets no
			// map entry, so getPlaylist returns an empty list for it.
			try {
				// Duplicate playlist ids overwrite: the later playlist's videos replace the
				// earlier ones, while both header rows stay in groups.
				videos.put(group.getValue(PLAYLIST_ID), PlistRows.read((Vector<PlistProperties>) dict.getProperty(VIDEOS), VideosDataModel.keys));
			} catch (PlistReaderException e) {
			}
		}
	}

	public ArrayList<DataRow> getPlaylistGroups() {
		return groups;
	}

	/**
	 * The videos of one playlist; an unknown playlist has none.
	 */
	public ArrayList<DataRow> getPlaylist(String playlistId) {
		ArrayList<DataRow> list = videos.get(playlistId);
		// The empty list is new on each call, so adding to it does not change the model.
		return list == null ? new ArrayList<DataRow>() : list;
	}
}
