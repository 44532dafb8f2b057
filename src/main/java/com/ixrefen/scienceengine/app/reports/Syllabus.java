/*
 * Serializable tree of syllabus units; the topics and cardTutors fields are transient. initialize
 * is called on the root: it sets parent links and localises names and descriptions, then merges
 * each unit's refs with those of its descendants. When the topic has a parent, it also prunes
 * subunits that the topic does not reference. The rest of the methods query the tree: lookup by
 * id, a cached list of leaves, search counts, stats and a level for a set of refs.
 */
package com.ixrefen.scienceengine.app.reports;

import com.ixrefen.scienceengine.Topic;
import com.ixrefen.scienceengine.app.services.Message;
import com.ixrefen.scienceengine.app.services.ProfileData;
import com.ixrefen.scienceengine.tutor.ITutor;
import com.ixrefen.scienceengine.tutor.TutorUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Set;

public class Syllabus implements Serializable {
    private static final long serialVersionUID = 1L;
    private static boolean DEBUG = false;
    public int level;
    public String id;
    public String name;
    public String description;
    public String image;
    public Set<String> refs;
    transient public HashSet<Topic> topics;
    
    /**
     * A null list marks a leaf unit.
     */
    public ArrayList<Syllabus> subunits; // For nested units
    public Syllabus parentUnit;
    /**
     * Filled on the first getLeafUnits call and never rebuilt, so a call made before initialize
     * trims the tree keeps the untrimmed leaves.
     */
    private ArrayList<Syllabus> leafUnits;
    transient public List<ITutor> cardTutors;  // For leaf syllabus units
    
    public Syllabus() {
        this.level = 1;
    }
    
    public List<Syllabus> getLeafUnits() {
        if (leafUnits == null) {
            leafUnits = new ArrayList<>();
            collectLeafUnits(leafUnits);
        }
        return leafUnits;
    }

    /**
     * Depth-first, in subunit order. A non-null but empty subunits list adds nothing, not even the
     * unit itself.
     */
    private void collectLeafUnits(List<Syllabus> leafUnits) {
        if (subunits == null) {
            leafUnits.add(this);
        } else {
            for (Syllabus unit : subunits) {
                if (DEBUG) System.out.println("Syllabus: " + unit.id + " " + unit.description);
                unit.collectLeafUnits(leafUnits);
            }
        }
    }

    /**
     * Seven-slot array filled by TutorUtils.calculateStats from the card tutors. It stays all
     * zeros when cardTutors is null.
     */
    public float[] getStats() {
        float[] stats = new float[7];
        if (cardTutors != null)
            TutorUtils.calculateStats(stats, cardTutors, cardTutors.size(), null);
        return stats;
    }

    /**
     * Post-order: each unit's refs become the union of its own refs and those of all its
     * descendants, and null refs become an empty set. The returned set is the unit's own field,
     * changed in place.
     */
    private static Set<String> collectRefs(Syllabus unit) {
        if (unit.refs == null) unit.refs = new HashSet<>();
        if (unit.subunits != null) {
            for (Syllabus subunit : unit.subunits) {
                unit.refs.addAll(collectRefs(subunit));
            }
        }
        return unit.refs;
    }
    
    /**
     * Each unit's key combines the board name and its own id; for example, a unit "u1" gets
     * "Syllabus-" + board name + "-u1".
     */
    private void parentifyAndLocalize(ProfileData.Board board, Message msg, Syllabus parentUnit) {
        this.parentUnit = parentUnit;
        String context = "Syllabus-" + board.name() + "-" + id;
        name = msg.getFPMessage(context, name);
        description = msg.getFPMessage(context, description);
        if (subunits != null) {
            for(Syllabus unit : subunits) {
                unit.parentifyAndLocalize(board, msg, this);
            }
        }
    }

    public void initialize(ProfileData.Board board, Message msg, Topic topic) {
        parentifyAndLocalize(board, msg, null);
        // Refs are merged before trimming, so a subunit is kept whenever any of its descendants
        // references the topic.
        collectRefs(this);
        if (topic.getParent() != null) {
            trimToTopic(topic);
        }
    }

    /**
     * Depth-first search that returns the first unit whose id matches, or null. Every visited unit
     * needs a non-null id.
     */
    public Syllabus findUnit(String unitId) {
        Syllabus result = this;
        if (!id.equals(unitId)) {
            result = null;
            if (subunits != null) {
                for(Syllabus unit : subunits) {
                    result = unit.findUnit(unitId);
                    if (result != null) break;
                }
            }
        }
        return result;
    }

    /**
     * Removing through the iterator drops subunits safely while iterating, and kept subunits are
     * trimmed recursively. A subunit whose refs set is empty is always removed.
     */
    private void trimToTopic(Topic topic) {
        if (subunits != null) {
            ListIterator<Syllabus> iterator = subunits.listIterator();
            while (iterator.hasNext()) {
                Syllabus subunit = iterator.next();
                boolean found = false;
                for (String ref : subunit.refs) {
                    if (topic.isReferencedBy(ref)) {
                        found = true;
                        break;
                    }
                }
                if (found) {
                    subunit.trimToTopic(topic);
                } else {
                    iterator.remove();
                }
            }
        }
    }
    
    /**
     * A unit with card tutors sums the per-tutor counts, and the root sums over its subunits, so
     * it needs a non-null subunits list. Any other unit returns {0, 0}, so the root's totals come
     * only from subunits that hold card tutors directly.
     */
    public int[] searchTutors(String searchString) {
        int counts[];
        if (cardTutors != null) {
            counts = new int[2];
            for (ITutor tutor: cardTutors) {
                int[] child = tutor.searchTutors(searchString);
                counts[0] += child[0];
                counts[1] += child[1];
            }
        } else if (parentUnit == null) {
            counts = new int[2];
            for (Syllabus unit: subunits) {
                int[] child = unit.searchTutors(searchString);
                counts[0] += child[0];
                counts[1] += child[1];
            }
        } else {
            counts = new int[2];
        }
        return counts;
    }
    
    /**
     * Collects the ids of the tutor and all its ancestors, then returns the first direct subunit
     * that has a card tutor with any of those ids. A tutor nested under a card therefore maps to
     * that card's subunit. subunits and every subunit's cardTutors must be non-null.
     */
    public Syllabus findSubTopicSyllabusForTutor(ITutor tutor) {
        Set<String> tutorIds = new HashSet<String>();
        ITutor t = tutor;
        while (t != null) {
            tutorIds.add(t.getId());
            t = t.getParentTutor();
        }
        for (Syllabus subunit: subunits) {
            for (ITutor cardTutor: subunit.cardTutors){
                if (tutorIds.contains(cardTutor.getId())) return subunit;
            }
        }
        return null;
    }
    
    /**
     * Starts at 2 and takes the lowest level among leaves whose refs overlap tutorRefs. For
     * example, overlapping leaves at levels 1 and 3 give 1, while no overlap, or overlap only at
     * level 3, gives 2.
     */
    public int findSyllabusLevelForRefs(HashSet<String> tutorRefs) {
        int level = 2;
        Set<String> intersection = new HashSet<String>();
        for (Syllabus unit: getLeafUnits()) {
            intersection.clear();
            intersection.addAll(tutorRefs);
            intersection.retainAll(unit.refs);
            if (!intersection.isEmpty()) {
                level = Math.min(level, unit.level);
            }
        }
        return level;
    }
}
