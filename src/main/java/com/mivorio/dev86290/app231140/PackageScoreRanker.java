/*
 * Ranks activities by recent use: each activity's weight is reset to zero, raised by the usage
 * records for its package, and the list is then sorted in place by ScoredResolveInfo's natural
 * order.
 */
package com.mivorio.dev86290.app231140;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class PackageScoreRanker implements ListPairListener {
    final ChooserDataModel dataModel;
    private final Map scoreByPackage;
    
    PackageScoreRanker(final ChooserDataModel dataModel) {
        this.dataModel = dataModel;
        this.scoreByPackage = new HashMap();
    }
    
    @Override
    public final void onListsChanged(final List activities, final List records) {
        scoreByPackage.clear();
        float weight = 1.0f;
        for (int size = activities.size(), i = 0; i < size; ++i) {
            final ScoredResolveInfo scoredResolveInfo = (ScoredResolveInfo) activities.get(i);
            scoredResolveInfo.weight = 0.0f;
            // Keyed by package name, so if two activities share a package only the later one in
            // the list receives weight.
            scoreByPackage.put(scoredResolveInfo.resolveInfo.activityInfo.packageName, scoredResolveInfo);
        }
        // newest records count most, each older one a little less
        for (int j = records.size() - 1; j >= 0; --j) {
            final UsageRecord usageRecord = (UsageRecord) records.get(j);
            final ScoredResolveInfo matched = (ScoredResolveInfo) scoreByPackage.get(usageRecord.activity.getPackageName());
            if (matched != null) {
                matched.weight += usageRecord.weight * weight;
                // The decay is applied only after a match, so records for unknown packages do not
                // lower later ones; e.g. three matches of weight 1 add 1, 0.95 and 0.9025.
                weight *= 0.95f;
            }
        }
        Collections.sort(activities);
    }
}
