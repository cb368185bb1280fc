package com.mivorio.dev86290.app231140;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * A list of AudioItems with a current index, a PlaybackState, a repeat mode and a play order.
 * It also carries where it came from: its id (the asset playlist it was built from), its name,
 * the asset folder its local items live in, its owner class (the screen that shows it) and owner
 * tag, and its type. Indexes are item indexes; the play order only decides which item comes next.
 */
public final class Playlist implements Parcelable {

	public static final Parcelable.Creator CREATOR = new PlaylistCreator();

	String id;
	String name;
	String folder;
	String ownerClass;
	String ownerTag;
	PlaylistType type;
	PlaylistMode playlistMode;
	RepeatMode repeatMode;
	List<AudioItem> items;
	/** Item indexes in play order: 0..n-1 for SEQUENTIAL, a permutation for SHUFFLE. */
	int[] order;
	int currentIndex = -1;
	PlaybackState state = PlaybackState.Stopped;

	Playlist(String id, String name, List<AudioItem> items, String folder, String ownerClass,
			String ownerTag, PlaylistType type, PlaylistMode playlistMode, RepeatMode repeatMode) {
		this.id = nonNull(id);
		this.name = nonNull(name);
		this.items = items != null ? new ArrayList<AudioItem>(items) : new ArrayList<AudioItem>();
		this.folder = nonNull(folder);
		this.ownerClass = nonNull(ownerClass);
		this.ownerTag = nonNull(ownerTag);
		this.type = type != null ? type : PlaylistType.MANUAL;
		this.repeatMode = repeatMode != null ? repeatMode : RepeatMode.OFF;
		setPlaylistMode(playlistMode != null ? playlistMode : PlaylistMode.SEQUENTIAL);
	}

	Playlist(Parcel source) {
		id = source.readString();
		name = source.readString();
		folder = source.readString();
		ownerClass = source.readString();
		ownerTag = source.readString();
		type = PlaylistType.valueOf(source.readString());
		playlistMode = PlaylistMode.valueOf(source.readString());
		repeatMode = RepeatMode.valueOf(source.readString());
		int count = source.readInt();
		items = new ArrayList<AudioItem>(count);
		for (int i = 0; i < count; i++)
			items.add(new AudioItem(source));
		order = source.createIntArray();
		currentIndex = source.readInt();
		state = PlaybackState.valueOf(source.readString());
	}

	/** The playlist that cache read from the app's file. */
	Playlist(PlaylistCache cache, Context context) {
		this(cache.id, cache.name, cache.items, cache.folder, cache.ownerClass, cache.ownerTag,
				cache.type, cache.playlistMode, cache.repeatMode);
		setCurrentIndex(cache.currentIndex);
		// a shuffled order starts at the current item
		setPlaylistMode(playlistMode);
	}

	/** True when the Podcast3422_track_* arrays name tracks to expand the playlist with. */
	static boolean isExpandable(Context context) {
		return context.getResources().getStringArray(R.array.Podcast3422_track_files).length > 0;
	}

	private static String nonNull(String s) {
		return s != null ? s : "";
	}

	String getId() {
		return id;
	}

	String getName() {
		return name;
	}

	/** The asset folder of the playlist's local items. */
	String getFolder() {
		return folder;
	}

	String getOwnerClass() {
		return ownerClass;
	}

	String getOwnerTag() {
		return ownerTag;
	}

	PlaylistType getType() {
		return type;
	}

	List<AudioItem> getItems() {
		return Collections.unmodifiableList(items);
	}

	int size() {
		return items.size();
	}

	boolean isValidIndex(int index) {
		return index >= 0 && index < items.size();
	}

	/** The item at index, or null for an invalid index. */
	AudioItem getItem(int index) {
		return isValidIndex(index) ? items.get(index) : null;
	}

	/** The URL of the item at index, or null for an invalid index. */
	String getUrl(int index) {
		AudioItem item = getItem(index);
		return item != null ? item.getUrl() : null;
	}

	/** The index of the first item with this URL, or -1. */
	int indexOf(String url) {
		if (url != null) {
			for (int i = 0; i < items.size(); i++) {
				if (url.equals(items.get(i).getUrl()))
					return i;
			}
		}
		return -1;
	}

	/** The index of the first item that isSameItem as item, or -1. */
	int indexOf(AudioItem item) {
		if (item != null) {
			for (int i = 0; i < items.size(); i++) {
				if (item.isSameItem(items.get(i)))
					return i;
			}
		}
		return -1;
	}

	boolean containsUrl(String url) {
		return indexOf(url) != -1;
	}

	int getCurrentIndex() {
		return currentIndex;
	}

	/** The current index, under the name the playlist manager uses. */
	int getPosition() {
		return currentIndex;
	}

	/** Sets the current index; an invalid index makes it -1 (no current item). */
	void setCurrentIndex(int index) {
		currentIndex = isValidIndex(index) ? index : -1;
	}

	boolean isCurrent(int index) {
		return index != -1 && index == currentIndex;
	}

	AudioItem getCurrentItem() {
		return getItem(currentIndex);
	}

	PlaybackState getState() {
		return state;
	}

	void setState(PlaybackState state) {
		this.state = state;
	}

	RepeatMode getRepeatMode() {
		return repeatMode;
	}

	/** The repeat mode, under the name the playlist manager uses. */
	RepeatMode getOptions() {
		return repeatMode;
	}

	void setRepeatMode(RepeatMode repeatMode) {
		if (repeatMode != null)
			this.repeatMode = repeatMode;
	}

	PlaylistMode getPlaylistMode() {
		return playlistMode;
	}

	/** The play order, under the name the playlist manager uses. */
	PlaylistMode getMode() {
		return playlistMode;
	}

	/**
	 * Sets the play order. SHUFFLE draws a new random order that starts at the current item, so
	 * the rest of the list follows it; SEQUENTIAL restores the list's order.
	 */
	void setPlaylistMode(PlaylistMode mode) {
		if (mode == null)
			return;
		playlistMode = mode;
		int n = items.size();
		order = new int[n];
		for (int i = 0; i < n; i++)
			order[i] = i;
		if (mode == PlaylistMode.SHUFFLE) {
			Random random = new Random();
			for (int i = n - 1; i > 0; i--) {
				int j = random.nextInt(i + 1);
				int t = order[i];
				order[i] = order[j];
				order[j] = t;
			}
			int at = orderPosition(currentIndex);
			if (at > 0) {
				order[at] = order[0];
				order[0] = currentIndex;
			}
		}
	}

	private int orderPosition(int index) {
		for (int i = 0; i < order.length; i++) {
			if (order[i] == index)
				return i;
		}
		return -1;
	}

	/**
	 * Moves to the next item in play order and returns whether there is one to play. At the end,
	 * OFF stays and returns false and ALL_TRACKS wraps to the start. ONE_TRACK stays on the same
	 * item after a COMPLETED track; a MANUAL advance moves on and wraps. With no current item the
	 * first item in play order becomes current.
	 */
	boolean moveToNext(AdvanceReason reason) {
		if (items.isEmpty())
			return false;
		int at = orderPosition(currentIndex);
		if (at == -1) {
			currentIndex = order[0];
			return true;
		}
		if (repeatMode == RepeatMode.ONE_TRACK && reason != AdvanceReason.MANUAL)
			return true;
		if (at + 1 < order.length) {
			currentIndex = order[at + 1];
			return true;
		}
		if (repeatMode == RepeatMode.OFF)
			return false;
		currentIndex = order[0];
		return true;
	}

	/**
	 * Moves to the previous item in play order and returns whether there is one. At the start,
	 * OFF stays and returns false; ALL_TRACKS and ONE_TRACK wrap to the end. With no current item
	 * the first item in play order becomes current.
	 */
	boolean moveToPrevious() {
		if (items.isEmpty())
			return false;
		int at = orderPosition(currentIndex);
		if (at == -1) {
			currentIndex = order[0];
			return true;
		}
		if (at > 0) {
			currentIndex = order[at - 1];
			return true;
		}
		if (repeatMode == RepeatMode.OFF)
			return false;
		currentIndex = order[order.length - 1];
		return true;
	}

	/**
	 * The same playlist: the same id, folder, owner class and owner tag, whatever its items and
	 * position.
	 */
	boolean isSameAs(Playlist other) {
		return other != null && id.equals(other.id) && folder.equals(other.folder)
				&& ownerClass.equals(other.ownerClass) && ownerTag.equals(other.ownerTag);
	}

	/** The same tracks in the same order (AudioItem.isSameItem). */
	boolean hasSameTracks(Playlist other) {
		if (other == null || other.items.size() != items.size())
			return false;
		for (int i = 0; i < items.size(); i++) {
			if (!items.get(i).isSameItem(other.items.get(i)))
				return false;
		}
		return true;
	}

	/** The same playlist (isSameAs) with equal items. */
	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (!(o instanceof Playlist))
			return false;
		Playlist other = (Playlist) o;
		return isSameAs(other) && items.equals(other.items);
	}

	@Override
	public int hashCode() {
		return ((id.hashCode() * 31 + folder.hashCode()) * 31 + ownerClass.hashCode()) * 31 + items.hashCode();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(name);
		dest.writeString(folder);
		dest.writeString(ownerClass);
		dest.writeString(ownerTag);
		dest.writeString(type.name());
		dest.writeString(playlistMode.name());
		dest.writeString(repeatMode.name());
		dest.writeInt(items.size());
		for (AudioItem item : items)
			item.writeToParcel(dest, flags);
		dest.writeIntArray(order);
		dest.writeInt(currentIndex);
		dest.writeString(state.name());
	}
}
