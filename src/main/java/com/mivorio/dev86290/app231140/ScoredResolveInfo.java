/*
 * Pairs a ResolveInfo with a mutable float weight and its owning ChooserDataModel so that entries
 * can be ranked. Sorting puts higher weights first, while equality and hashing look only at the
 * weight, so entries with the same weight are equal whatever activity they hold.
 */
package com.mivorio.dev86290.app231140;

import android.content.pm.ResolveInfo;

import java.math.BigDecimal;

public final class ScoredResolveInfo implements Comparable {

	/*package*/final ChooserDataModel owner;
	public final ResolveInfo resolveInfo;
	public float weight;

	public ScoredResolveInfo(ChooserDataModel owner, ResolveInfo resolveInfo) {
		this.owner = owner;
		this.resolveInfo = resolveInfo;
	}

	@Override
	public int compareTo(Object another) {
		// For non-negative floats the raw bits rise with the value, so subtracting this entry's
		// bits from the other's sorts in descending order.
		return Float.floatToIntBits(((ScoredResolveInfo) another).weight) - Float.floatToIntBits(this.weight);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) return true;
		if (obj == null) return false;
		if (getClass() != obj.getClass()) return false;
		ScoredResolveInfo other = (ScoredResolveInfo) obj;
		if (Float.floatToIntBits(weight) != Float.floatToIntBits(other.weight)) return false;
		return true;
	}

	@Override
	public int hashCode() {
		int prime = 31;
		int result = 1;
		result = prime * result + Float.floatToIntBits(weight);
		return result;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("[");
		builder.append("resolveInfo:").append(resolveInfo.toString());
		// BigDecimal prints the exact stored binary value, so 0.1f prints as
		// 0.100000001490116119384765625.
		builder.append("; weight:").append(new BigDecimal(weight));
		builder.append("]");
		return builder.toString();
	}

}
