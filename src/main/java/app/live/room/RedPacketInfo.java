/*
 * An immutable value for one red packet: its id, total amount and count, claimed count, expiry
 * flag and an optional result. copy can change only claimedCount and result; everything else is
 * carried over. equals and hashCode both cover all six fields, so two instances with the same
 * values compare equal. toString labels the value RedPacketDialog.
 */
package app.live.room;

import kotlin.jvm.internal.Intrinsics;

public final class RedPacketInfo {
    public final long id;
    public final long totalAmount;
    public final int totalCount;
    public final int claimedCount;
    public final boolean expired;
    /**
     * Nullable. equals treats two null results as equal.
     */
    public final Long result;

    public RedPacketInfo(long id, long totalAmount, int totalCount, int claimedCount, boolean expired, Long result) {
        this.id = id;
        this.totalAmount = totalAmount;
        this.totalCount = totalCount;
        this.claimedCount = claimedCount;
        this.expired = expired;
        this.result = result;
    }

    // Bits of mask mark the arguments to take from the original instead.
    public static RedPacketInfo copy(RedPacketInfo info, int claimedCount, Long result, int mask) {
        int newClaimedCount = (mask & 8) != 0 ? info.claimedCount : claimedCount;
        Long newResult = (mask & 0x20) != 0 ? info.result : result;
        return new RedPacketInfo(info.id, info.totalAmount, info.totalCount, newClaimedCount, info.expired, newResult);
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof RedPacketInfo)) {
            return false;
        }
        RedPacketInfo that = (RedPacketInfo) other;
        if (this.id != that.id) {
            return false;
        }
        if (totalAmount != that.totalAmount) {
            return false;
        }
        if (totalCount != that.totalCount) {
            return false;
        }
        if (claimedCount != that.claimedCount) {
            return false;
        }
        if (expired != that.expired) {
            return false;
        }
        if (!Intrinsics.areEqual(result, that.result)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Combines the fields in declaration order, multiplying by 31 between them.
        int hash = (Long.hashCode(id) * 31 + Long.hashCode(this.totalAmount)) * 31;
        int withCount = (hash + Integer.hashCode(this.totalCount)) * 31;
        int withExpired = ((withCount + Integer.hashCode(claimedCount)) * 31 + Boolean.hashCode(expired)) * 31;
        // A null result adds 0, which matches equals treating two nulls as equal.
        return withExpired + (result == null ? 0 : result.hashCode());
    }

    @Override
    public final String toString() {
        return "RedPacketDialog(id=" + id + ", totalAmount=" + totalAmount + ", totalCount=" + totalCount
                + ", claimedCount=" + claimedCount + ", expired=" + expired + ", result=" + result + ")";
    }
}
