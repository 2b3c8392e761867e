// Stand-in for the overlay library (package ow.dht.impl), written for this project.
package ow.dht.impl;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.TreeSet;

import ow.id.ID;

/**
 * The members of one overlay ring, ordered by ID. A key belongs to its successor: the first
 * member whose ID is equal to or above the key, wrapping round to the lowest.
 * Nodes of one JVM that joined each other share one Ring object.
 */
final class Ring {

    /** A ring member: ID, "host:port" address and the loopback port it listens on. */
    static final class Member implements Serializable {
        private static final long serialVersionUID = 1L;

        final ID id;
        final String address;
        final int port;

        Member(ID id, String address, int port) {
            this.id = id;
            this.address = address;
            this.port = port;
        }

        public String toString() {
            return address + " " + id;
        }
    }

    private static final Comparator<Member> ORDER = Comparator
            .comparing((Member m) -> m.id.toBigInteger())
            .thenComparing(m -> m.address);

    private final TreeSet<Member> members = new TreeSet<>(ORDER);

    /** Adds a member, replacing any member with the same address. */
    synchronized void add(Member member) {
        remove(member.address);
        members.add(member);
    }

    synchronized void remove(String address) {
        members.removeIf(m -> m.address.equals(address));
    }

    /** Returns the member responsible for the key, or null if the ring is empty. */
    synchronized Member owner(ID key) {
        if (members.isEmpty()) {
            return null;
        }
        Member m = members.ceiling(new Member(key, "", -1));
        return m != null ? m : members.first();
    }

    /** Returns the member after the given one, wrapping round. */
    synchronized Member successor(Member member) {
        Member m = members.higher(member);
        return m != null ? m : (members.isEmpty() ? null : members.first());
    }

    /** Returns the members in ring order. */
    synchronized List<Member> list() {
        return new ArrayList<>(members);
    }
}
