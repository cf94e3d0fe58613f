/*
 * The blocked ids are exposed only through updates, where each publish replaces the whole set.
 */
package store

/** Holds the ids of the users blocked in the room. */
class BlockedUserStore {
    @JvmField val updates = UpdateFlow()
}
