/*
 * Declares every topic once as an enum constant. Each carries a numeric id, a parent that forms
 * the menu tree, a domain parent that forms the chain of shared assets, and a flag for sale as a
 * subscription. Children are not stored by hand: getChildren finds them by scanning values() for
 * constants whose parent is this one. isReferencedBy walks that tree downward to match syllabus
 * refs.
 */
package com.ixrefen.scienceengine;

import java.util.ArrayList;
import java.util.List;

/**
 * The topic tree of the game. ROOT holds the seven domains and the Review, Introduction and
 * Genius topics; each domain holds its subtopics, whose tutors live in
 * domains/<domain>/data/<SubTopic>.mls. A domain may share the images of its domain parent
 * (Electromagnetism, Energy and ModernPhysics build on Electricity; every domain on ROOT, whose atlas
 * holds the shared terminal, needle and mic images).
 * Syllabus refs name the subtopic they belong to: "<SubTopic>.<n>".
 */
public enum Topic {
    ROOT(100, null, null, false),
    /**
     * No constant names MATHROOT as its parent, so its child list is empty and getCanonicalChild
     * gives null.
     */
    MATHROOT(200, null, null, false),
    Electricity(101, ROOT, ROOT, false),
    Electromagnetism(102, ROOT, Electricity, false),
    Energy(103, ROOT, Electromagnetism, false),
    Mechanics(104, ROOT, ROOT, false),
    ModernPhysics(105, ROOT, Electricity, false),
    StatesOfMatter(106, ROOT, ROOT, false),
    Waves(107, ROOT, ROOT, false),
    Review(108, ROOT, null, false),
    Introduction(109, ROOT, null, false),
    Genius(110, ROOT, null, true),
    /**
     * Each subtopic id here is its domain's id followed by 1, e.g. Electricity 101 gives
     * ElectricCircuits 1011.
     */
    ElectricCircuits(1011, Electricity, Electricity, false),
    MagneticFields(1021, Electromagnetism, Electromagnetism, false),
    EnergyFlow(1031, Energy, Energy, false),
    Forces(1041, Mechanics, Mechanics, false),
    Radioactivity(1051, ModernPhysics, ModernPhysics, false),
    Molecules(1061, StatesOfMatter, StatesOfMatter, false),
    WaveMotion(1071, Waves, Waves, false);

    private final int topicId;
    private final Topic parent;
    private final Topic domainParent;
    private final boolean subscription;
    /**
     * Filled lazily by getChildren and then reused; its order is the declaration order of the
     * constants.
     */
    private Topic[] children;

    private Topic(int topicId, Topic parent, Topic domainParent, boolean subscription) {
        this.topicId = topicId;
        this.parent = parent;
        this.domainParent = domainParent;
        this.subscription = subscription;
    }

    public int getTopicId() {
        return topicId;
    }

    public Topic getParent() {
        return parent;
    }

    /** The topic whose images and model this one builds on; null at the top of the chain. */
    public Topic getDomainParent() {
        return domainParent;
    }

    public Topic[] getChildren() {
        // Caching works because parents are final and values() never changes.
        if (children == null) {
            List<Topic> list = new ArrayList<Topic>();
            for (Topic topic : values()) {
                if (topic.parent == this) {
                    list.add(topic);
                }
            }
            children = list.toArray(new Topic[0]);
        }
        return children;
    }

    /** The first child, or null for a topic without children. */
    public Topic getCanonicalChild() {
        Topic[] topics = getChildren();
        return topics.length == 0 ? null : topics[0];
    }

    /** True if the syllabus ref names this topic or one of its descendants. */
    public boolean isReferencedBy(String syllabusRef) {
        // The trailing dot stops a name from matching a longer one: "EnergyFlow.2" does not start
        // with "Energy.", so Energy finds it only through its child EnergyFlow.
        if (syllabusRef.startsWith(name() + ".")) {
            return true;
        }
        for (Topic child : getChildren()) {
            if (child.isReferencedBy(syllabusRef)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A linear scan; an unknown id gives null.
     */
    public static Topic fromTopicId(int topicId) {
        for (Topic topic : values()) {
            if (topic.topicId == topicId) {
                return topic;
            }
        }
        return null;
    }

    /** True if the product sku is a topic sold as a subscription. */
    public static boolean isSubscription(String sku) {
        for (Topic topic : values()) {
            if (topic.subscription && topic.name().equals(sku)) {
                return true;
            }
        }
        return false;
    }
}
