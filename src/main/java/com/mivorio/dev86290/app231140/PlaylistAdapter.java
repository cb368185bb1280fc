/*
 * List adapter that renders each playlist item as a row with title, duration and description, a
 * play marker for the current track, a publish date and a cache status line. Rows use one layout,
 * with a PlaylistRowHolder kept in the view tag so recycled rows skip findViewById. Changing the
 * playlist or status source through the setters redraws the list; with no playlist the list is
 * empty.
 */
package com.mivorio.dev86290.app231140;

import android.content.Context;
import android.text.Html;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Date;

public final class PlaylistAdapter extends BaseAdapter
{
    /**
     * The single row layout; getViewTypeCount reports one type to match.
     */
    private final int rowLayoutId;
    /**
     * When true, descriptions go through Html.fromHtml and are shown as plain text with the markup
     * removed.
     */
    private boolean htmlEnabled;
    private LayoutInflater inflater;
    private Playlist playlist;
    /**
     * Supplies each item's cache status and saved position by URL; when null the status line is
     * blanked.
     */
    private AudioCacheStore statusSource;
    
    public PlaylistAdapter(final Context context, final Playlist playlist, final AudioCacheStore statusSource) {
        this.inflater = LayoutInflater.from(context);
        this.playlist = playlist;
        this.statusSource = statusSource;
        this.rowLayoutId = R.layout.podcast_list_row_podcast3422;
    }
    
    public final void setPlaylist(final Playlist playlist) {
        this.playlist = playlist;
        this.notifyDataSetChanged();
    }
    
    public final void setStatusSource(final AudioCacheStore statusSource) {
        this.statusSource = statusSource;
        this.notifyDataSetChanged();
    }
    
    public final int getCount() {
        if (this.playlist != null) {
            return this.playlist.size();
        }
        return 0;
    }
    
    public final Object getItem(final int position) {
        if (this.playlist != null) {
            return this.playlist.getItem(position);
        }
        return null;
    }
    
    public final long getItemId(final int position) {
        return position;
    }
    
    public final int getItemViewType(final int position) {
        return 0;
    }
    
    /**
     * Builds or recycles a row, then fills each child view the layout provides; a view missing
     * from the layout is skipped by its null check.
     */
    public final View getView(final int index, View convertView, final ViewGroup viewGroup) {
        PlaylistRowHolder tag = null;
        String durationText = "";
        String descriptionText = "";
        // A new row is inflated without attaching it to the parent, since the list attaches the
        // returned view itself.
        if (convertView == null) {
            convertView = inflater.inflate(rowLayoutId, viewGroup, false);
            if (convertView != null) {
                tag = new PlaylistRowHolder();
                tag.title = (TextView)convertView.findViewById(R.id.title);
                tag.description = (TextView)convertView.findViewById(R.id.description);
                convertView.setTag(tag);
                tag.playMarker = (ImageView)convertView.findViewById(R.id.play_marker);
                tag.status = (TextView)convertView.findViewById(R.id.status);
                tag.date = (TextView)convertView.findViewById(R.id.date);
            }
        }
        else {
            // A recycled row carries the holder set when it was inflated.
            tag = (PlaylistRowHolder)convertView.getTag();
        }
        // Without a playlist or holder the row is returned as it is.
        if (playlist != null && tag != null) {
            final AudioItem item = playlist.getItem(index);
            if (item != null) {
                if (tag.title != null) {
                    tag.title.setText(item.getTitle());
                }
                if (tag.description != null) {
                    // A duration of zero or less leaves the duration text empty.
                    if (item.getDuration() > 0) {
                        durationText = TimeFormat.formatDuration(item.getDuration());
                    }
                    if (item.getDescription() != null) {
                        if (this.htmlEnabled) {
                            descriptionText = Html.fromHtml(item.getDescription()).toString();
                        }
                        else {
                            descriptionText = item.getDescription();
                        }
                    }
                    // Capacity covers both parts plus the three-character separator; e.g. duration
                    // text D and description X give "D - X", with no duration just "X", with no
                    // description just "D".
                    final StringBuilder sb = new StringBuilder(durationText.length() + descriptionText.length() + 3);
                    sb.append(durationText);
                    if (descriptionText.length() > 0) {
                        if (durationText.length() > 0) {
                            sb.append(" - ");
                        }
                        sb.append(descriptionText);
                    }
                    tag.description.setText(sb);
                }
                if (tag.playMarker != null) {
                    // The current item's marker shows its playback state: stopped and paused have
                    // their own icons, and every other state, playing or preparing, gets the
                    // playing icon.
                    if (this.playlist.isCurrent(index)) {
                        if (this.playlist.getState() == PlaybackState.Stopped) {
                            tag.playMarker.setImageResource(R.drawable.indicator_current_track);
                        }
                        else if (this.playlist.getState() == PlaybackState.Paused) {
                            tag.playMarker.setImageResource(R.drawable.indicator_paused);
                        }
                        else {
                            tag.playMarker.setImageResource(R.drawable.indicator_playing);
                        }
                        tag.playMarker.setVisibility(View.VISIBLE);
                    }
                    else {
                        // INVISIBLE keeps the marker's space in the layout, so the row's other
                        // views do not shift.
                        tag.playMarker.setVisibility(View.INVISIBLE);
                    }
                }
                if (tag.date != null) {
                    // The raw date text is set first; the block below may replace it.
                    tag.date.setText(item.getPubDate());
                }
                // A parsable date replaces the raw text with a span relative to now, at minute
                // resolution, abbreviated. An unparsable one shows as given.
                if (item.getPubDate() != null && item.getPubDate().length() > 0) {
                    final Date published = DateParser.parse(item.getPubDate());
                    final Date date = new Date();
                    if (published != null) {
                        tag.date.setText(DateUtils.getRelativeTimeSpanString(published.getTime(), date.getTime(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE).toString());
                    }
                    else {
                        tag.date.setText(item.getPubDate());
                    }
                }
                // Status mapping: PAUSED and STOPPED show the saved position if one exists, READY,
                // ERROR and CANCELLED show nothing, and other states show their label.
                if (tag.status != null && this.statusSource != null) {
                    final CacheState status = this.statusSource.getStatus(item.getUrl());
                    if (status == CacheState.PAUSED) {
                        final Context context = tag.status.getContext();
                        final int position = this.statusSource.getProgress(item.getUrl());
                        // A position of zero means none is saved; PAUSED then falls back to its
                        // label.
                        if (position > 0) {
                            final int duration = item.getDuration();
                            if (duration > 0) {
                                // The position is divided by 1000 before the percent is formed
                                // against the item's duration; e.g. a position of 90000 with a
                                // duration of 180 passes 90 and 180.
                                tag.status.setText(context.getString(R.string.paused_at_with_percent, TimeFormat.formatPosition(position), TimeFormat.formatPercent(position / 1000, duration)));
                            }
                            else {
                                tag.status.setText(context.getString(R.string.paused_at, TimeFormat.formatPosition(position)));
                            }
                        }
                        else {
                            tag.status.setText(status.getLabel(context));
                        }
                    }
                    else if (status == CacheState.STOPPED) {
                        final Context context = tag.status.getContext();
                        final int position = this.statusSource.getProgress(item.getUrl());
                        if (position > 0) {
                            final int duration = item.getDuration();
                            if (duration > 0) {
                                tag.status.setText(context.getString(R.string.paused_at_with_percent, TimeFormat.formatPosition(position), TimeFormat.formatPercent(position / 1000, duration)));
                            }
                            else {
                                tag.status.setText(context.getString(R.string.paused_at, TimeFormat.formatPosition(position)));
                            }
                        }
                        else {
                            tag.status.setText("");
                        }
                    }
                    else if (status == CacheState.READY || status == CacheState.ERROR || status == CacheState.CANCELLED) {
                        tag.status.setText("");
                    }
                    else {
                        tag.status.setText(status.getLabel(tag.status.getContext()));
                    }
                }
                else if (tag.status != null) {
                    tag.status.setText("");
                }
            }
            else {
                // A null item is shown as an error row naming its index, with the description
                // cleared.
                if (tag.title != null) {
                    tag.title.setText("Error: item " + index + " is null");
                }
                if (tag.description != null) {
                    tag.description.setText("");
                }
            }
        }
        return convertView;
    }
    
    public final int getViewTypeCount() {
        return 1;
    }
    
    public final boolean hasStableIds() {
        return true;
    }
}
