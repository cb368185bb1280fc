/*
 * Keeps the activities that answer one intent, ranked against a history of past choices stored as
 * XML in the app's private files. get hands out one shared model per history file. setIntent
 * queries the package manager and sorts, while chooseActivity and setDefaultActivity append a
 * usage record, rewrite the file and sort again. Every sort notifies the DataSetObservable
 * observers. The history file is read lazily, at most once per model, before the records are first
 * used, and the activities list serves as the lock for all instance state.
 */
package com.mivorio.dev86290.app231140;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.DataSetObservable;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The activities that answer the share intent, ordered by how often and how recently each was
 * chosen. The choices are kept in a history file in the app's private files; one model per file.
 */
final class ChooserDataModel extends DataSetObservable {

	static final String DEFAULT_HISTORY_FILE_NAME = "activity_choser_model_history.xml";

	/**
	 * Past this count the oldest records are dropped, which bounds both the file and the input to
	 * the ranking.
	 */
	private static final int HISTORY_MAX_LENGTH = 50;
	/**
	 * The weight of an ordinary choice; setDefaultActivity computes a larger one.
	 */
	private static final float DEFAULT_WEIGHT = 1.0f;

	/**
	 * These names must match between persistHistory and readHistoryOnce, or stored records are no
	 * longer found.
	 */
	private static final String TAG_HISTORICAL_RECORDS = "historical-records";
	private static final String TAG_HISTORICAL_RECORD = "historical-record";
	private static final String ATTRIBUTE_ACTIVITY = "activity";
	private static final String ATTRIBUTE_TIME = "time";
	private static final String ATTRIBUTE_WEIGHT = "weight";

	/**
	 * Guards the static registry, which keeps each model alive for the life of the process.
	 */
	private static final Object registryLock = new Object();
	private static final Map dataModelRegistry = new HashMap();

	private final Context context;
	private final String historyFileName;
	private final List activities = new ArrayList();
	private final List historicalRecords = new ArrayList();
	/**
	 * Reorders activities from historicalRecords each time sortActivities runs.
	 */
	private final ListPairListener sorter = new PackageScoreRanker(this);
	private Intent intent;
	/**
	 * Set before the first read attempt, so the file is read at most once.
	 */
	private boolean historyRead;

	/**
	 * The model that keeps its history in historyFileName, made on first use.
	 */
	static ChooserDataModel get(Context context, String historyFileName) {
		// Without the lock, two threads asking for the same file could each create and register a
		// separate model.
		synchronized (registryLock) {
			ChooserDataModel dataModel = (ChooserDataModel) dataModelRegistry.get(historyFileName);
			if (dataModel == null) {
				dataModel = new ChooserDataModel(context, historyFileName);
				dataModelRegistry.put(historyFileName, dataModel);
			}
			return dataModel;
		}
	}

	private ChooserDataModel(Context context, String historyFileName) {
		// The application context is kept because the model lives on in the static registry after
		// the calling activity is gone.
		this.context = context.getApplicationContext();
		this.historyFileName = historyFileName;
	}

	/**
	 * The intent whose answering activities are listed; they are looked up again each time.
	 */
	void setIntent(Intent intent) {
		synchronized (activities) {
			// The intents are compared by reference: passing the same instance again returns
			// without querying, even if its contents changed.
			if (this.intent == intent) {
				return;
			}
			this.intent = intent;
			loadActivities();
		}
	}

	Intent getIntent() {
		return intent;
	}

	int getActivityCount() {
		synchronized (activities) {
			return activities.size();
		}
	}

	ResolveInfo getActivity(int index) {
		synchronized (activities) {
			return ((ScoredResolveInfo) activities.get(index)).resolveInfo;
		}
	}

	int getActivityIndex(ResolveInfo activity) {
		synchronized (activities) {
			for (int i = 0; i < activities.size(); i++) {
				// Only a ResolveInfo obtained from this model matches, because equal but distinct
				// objects are not found.
				if (((ScoredResolveInfo) activities.get(i)).resolveInfo == activity) {
					return i;
				}
			}
			return -1;
		}
	}

	/**
	 * The first, best scored activity, or null when none answers.
	 */
	ResolveInfo getDefaultActivity() {
		synchronized (activities) {
			if (activities.isEmpty()) {
				return null;
			}
			return ((ScoredResolveInfo) activities.get(0)).resolveInfo;
		}
	}

	/**
	 * Records the choice in the history and returns the intent aimed at the chosen activity.
	 */
	Intent chooseActivity(int index) {
		synchronized (activities) {
			if (intent == null) {
				return null;
			}
			ScoredResolveInfo chosen = (ScoredResolveInfo) activities.get(index);
			// Setting the component makes the copied intent go to the chosen activity alone.
			ComponentName component = new ComponentName(chosen.resolveInfo.activityInfo.packageName,
					chosen.resolveInfo.activityInfo.name);
			Intent choiceIntent = new Intent(intent);
			choiceIntent.setComponent(component);
			addHistoricalRecord(new UsageRecord(component, System.currentTimeMillis(), DEFAULT_WEIGHT));
			return choiceIntent;
		}
	}

	/**
	 * Makes the activity at index the default: its record outweighs the current default's.
	 */
	void setDefaultActivity(int index) {
		synchronized (activities) {
			ScoredResolveInfo newDefault = (ScoredResolveInfo) activities.get(index);
			ScoredResolveInfo oldDefault = (ScoredResolveInfo) activities.get(0);
			// For example, with the default at weight 3 and the chosen activity at 1, the new
			// record weighs 3 - 1 + 5 = 7.
			float weight = (oldDefault != null) ? oldDefault.weight - newDefault.weight + 5 : DEFAULT_WEIGHT;
			ComponentName component = new ComponentName(newDefault.resolveInfo.activityInfo.packageName,
					newDefault.resolveInfo.activityInfo.name);
			addHistoricalRecord(new UsageRecord(component, System.currentTimeMillis(), weight));
		}
	}

	int getHistorySize() {
		synchronized (activities) {
			readHistoryOnce();
			return historicalRecords.size();
		}
	}

	private void addHistoricalRecord(UsageRecord record) {
		readHistoryOnce();
		historicalRecords.add(record);
		// At 50 stored records, adding one more removes the record at index 0, the oldest.
		while (historicalRecords.size() > HISTORY_MAX_LENGTH) {
			historicalRecords.remove(0);
		}
		// The file is written before sorting, so observers that are notified see the history
		// already saved.
		persistHistory();
		sortActivities();
	}

	private void loadActivities() {
		activities.clear();
		if (intent != null) {
			List resolveInfos = context.getPackageManager().queryIntentActivities(intent, 0);
			for (int i = 0; i < resolveInfos.size(); i++) {
				activities.add(new ScoredResolveInfo(this, (ResolveInfo) resolveInfos.get(i)));
			}
		}
		// The history is read before sorting so the first ranking already uses the stored choices.
		readHistoryOnce();
		sortActivities();
	}

	private void sortActivities() {
		sorter.onListsChanged(activities, historicalRecords);
		notifyChanged();
	}

	private void readHistoryOnce() {
		if (historyRead) {
			return;
		}
		// If the file is missing, the history stays empty and the read is not tried again.
		historyRead = true;
		FileInputStream in;
		try {
			in = context.openFileInput(historyFileName);
		} catch (FileNotFoundException e) {
			return;
		}
		// Bad XML, a failed read or an unparsable number ends the read, but the records parsed
		// before the error are kept.
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(in, null);
			int type = parser.next();
			while (type != XmlPullParser.END_DOCUMENT) {
				// Only record elements are read; the root element and any other tags are skipped.
				if (type == XmlPullParser.START_TAG && TAG_HISTORICAL_RECORD.equals(parser.getName())) {
					String activity = parser.getAttributeValue(null, ATTRIBUTE_ACTIVITY);
					long time = Long.parseLong(parser.getAttributeValue(null, ATTRIBUTE_TIME));
					float weight = Float.parseFloat(parser.getAttributeValue(null, ATTRIBUTE_WEIGHT));
					historicalRecords.add(new UsageRecord(activity, time, weight));
				}
				type = parser.next();
			}
		} catch (XmlPullParserException e) {
		} catch (IOException e) {
		} catch (NumberFormatException e) {
		} finally {
			try {
				in.close();
			} catch (IOException e) {
			}
		}
	}

	private void persistHistory() {
		FileOutputStream out = null;
		try {
			// MODE_PRIVATE replaces the whole file, so each call rewrites every record, and write
			// errors are ignored.
			out = context.openFileOutput(historyFileName, Context.MODE_PRIVATE);
			XmlSerializer serializer = Xml.newSerializer();
			serializer.setOutput(out, null);
			serializer.startDocument("UTF-8", true);
			serializer.startTag(null, TAG_HISTORICAL_RECORDS);
			for (int i = 0; i < historicalRecords.size(); i++) {
				UsageRecord record = (UsageRecord) historicalRecords.get(i);
				serializer.startTag(null, TAG_HISTORICAL_RECORD);
				serializer.attribute(null, ATTRIBUTE_ACTIVITY, record.activity.flattenToString());
				serializer.attribute(null, ATTRIBUTE_TIME, String.valueOf(record.time));
				serializer.attribute(null, ATTRIBUTE_WEIGHT, String.valueOf(record.weight));
				serializer.endTag(null, TAG_HISTORICAL_RECORD);
			}
			serializer.endTag(null, TAG_HISTORICAL_RECORDS);
			serializer.endDocument();
		} catch (IOException e) {
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
