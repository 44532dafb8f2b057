package com.ixrefen.scienceengine.tutor;

import com.ixrefen.scienceengine.Topic;
import com.ixrefen.scienceengine.app.reports.Syllabus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Useful common utilities for manipulating tutors and tutor hierarchies.
 *
 */
public class TutorUtils {

	/**
	 * Decides whether a card tutor with the given refs is kept; returning false drops it.
	 */
	public interface RefsFilter {
		public boolean filter(Set<String> refs);
	}

	private static final boolean DEBUG = false;

	/**
	 * Keeps only tutors whose every ref is in assessmentRefs, so a tutor with any ref outside the
	 * set is rejected.
	 */
	public static RefsFilter newRefsSetFilter(final Set<String> assessmentRefs) {
		return new RefsFilter() {
			@Override
			public boolean filter(Set<String> refs) {
				return assessmentRefs.containsAll(refs);
			}
		};
	}

	/**
	 * Keeps a tutor when at least one of its refs is in the syllabus refs. The syllabus refs are
	 * copied so retainAll does not change the syllabus.
	 */
	public static RefsFilter newRefsSyllabusFilter(final Syllabus syllabus) {
		return new RefsFilter() {
			@Override
			public boolean filter(Set<String> refs) {
				Set<String> intersection = new HashSet <String>(syllabus.refs);
				intersection.retainAll(refs);
				return ! intersection.isEmpty();
			}
		};
	}


	/*
	 * Time taken for each question is 45 secs + 50%
	 */
	public static int getAllottedSeconds(int numQuestions) {
		// Allows 1.125 minutes (67.5 seconds) per question, rounded; for example 4 questions give
		// round(270.0) = 270 seconds.
		return Math.round(numQuestions*60*1.125f);
	}

	/**
	 * Computes score percentage information for a particular concept. The origin for the
	 * score is a given tutor (typically all-topics). The analysis is done for a particular
	 * concept given by a syllabus.
	 *
	 * @param allTopicsTutor the tutor whose stats are used for all the score calculation. typically this will be all-topics
	 * @param unit the unit for which score percentage is to be computed
	 * @return the overall percentage for the concept
	 */
	public static float computeConceptPercentage(ITutor allTopicsTutor, Syllabus unit) {
		// Slot 0 accumulates the summed weights and slot 1 the weighted scores, so the result is
		// their ratio.
		float[] weightScore = new float[2];
		// Iterate over topics, subtopics and LO to get one stat for entire tutor
		for (ITutor topicTutor : allTopicsTutor.getChildTutors()) {
			for (ITutor subtopicTutor : topicTutor.getChildTutors()) {
				for (ITutor cardTutor : subtopicTutor.getChildTutors()) {
					Set<String> intersection = new HashSet<String>();
					// A card with null refs, or a unit with null refs, leaves the intersection
					// empty and the card is skipped.
					if (cardTutor.getRefs() != null && unit.refs != null) {
						intersection.addAll(cardTutor.getRefs());
						intersection.retainAll(unit.refs);
					}
					if (intersection.size() > 0) {
						float[] statValues = cardTutor.getStats();
						// A missing stats array or a NaN score counts as 0 but still adds its
						// weight, which lowers the average.
						float f = statValues != null && ! Float.isNaN(statValues[6]) ? statValues[6]: 0;
						// Weight is the share of the card's refs that belong to the unit; for
						// example 2 of 4 refs gives 0.5.
						float weight = (float) intersection.size() / cardTutor.getRefs().size();
						weightScore[0] += weight;
						weightScore[1] += f * weight;
					}
				}
			}
		}
		// Returns 0 when no card matched, instead of dividing by zero.
		return weightScore[0] > 0 ? 100 * (weightScore[1] / weightScore[0]) : 0;
	}

	/**
	 * Aggregates the first numChildren child stats into stats. Index 0 counts attempted children,
	 * 1 successes, 2 progress, 3 time, 5 points and 6 score. Preview children are ignored.
	 */
	public static void calculateStats(float[] stats, List<ITutor> childTutors, int numChildren, String tutorTypeName) {
		float timeSpent = 0;
		int numAttempted = 0;
		float unitsProgress = 0;
		int numSuccesses = 0;
		float points = 0;
		float[] score = new float[4];
		int[] units = new int[4];
		int numUnits = 0;

		for (int i = 0; i < numChildren; i++) {
			ITutor child = childTutors.get(i);
			if (child.getType().name().equals("Preview")) continue;
			float[] childStats = child.getStats();
			timeSpent += childStats[3];

			if (childStats[0] > 0)
				numAttempted++;

			// Progress is averaged by unit count, so a child with more units counts for more.
			unitsProgress += childStats[2] * child.getNumUnits();
			numUnits += child.getNumUnits();

			if (childStats[1] > 0)
				numSuccesses++;

			points += childStats[5];

		    int category = child.getType().getCategory().ordinal();
		    float childScore = childStats[6];
			// Scores are weighted by units and bucketed per category. A NaN score adds 0 while its
			// units are still counted.
			score[category] += Float.isNaN(childScore) ? 0 : (child.getNumUnits() * childScore);
		    units[category] += child.getNumUnits();
		}
		stats[3] = timeSpent;
		stats[0] = numAttempted;

		// Progress never decreases
		float p = (numUnits == 0) ? 0: unitsProgress / numUnits;
		// Keeps the higher of the stored and the new progress, so a rerun with lower results
		// cannot reduce it.
		stats[2] = Math.max(stats[2], p);

		/*
		 * 60% Learn + 20% Apply + 20% Test
		 */
		if ("Guide".equals(tutorTypeName) || "Application".equals(tutorTypeName)) {
			// For Guide and Application types the score in stats[6] is left unchanged.
			;
		} else {
			// Learn, Apply and Test carry 0.6, 0.2 and 0.2 weights and None carries full weight.
			// The same weights go in the denominator, so s stays a weighted average of child
			// scores.
			float weightedScore = 0.6f * score[ITutor.Category.Learn.ordinal()]
					+ 0.2f * score[ITutor.Category.Apply.ordinal()]
					+ 0.2f * score[ITutor.Category.Test.ordinal()]
					+ 1.0f * score[ITutor.Category.None.ordinal()];
			float weightedUnits = 0.6f * units[ITutor.Category.Learn.ordinal()]
					+ 0.2f * units[ITutor.Category.Apply.ordinal()]
					+ 0.2f * units[ITutor.Category.Test.ordinal()]
					+ 1 * units[ITutor.Category.None.ordinal()];
			float s = (weightedUnits == 0) ? 0: weightedScore / weightedUnits;
			// A NaN stored score is overwritten outright, because Math.max with NaN would yield
			// NaN.
			if (!Float.isNaN(stats[6])) {
				s = Math.max(stats[6], s);
			}
			stats[6] = s;
		}
		stats[1] = numSuccesses;
		stats[5] = points;
	}

	// Assumes that all tutors have refs
	public static void findTutorsForUnits(ITutor allTopicsTutor, Syllabus syllabus) {
		// Find union of all card tutors
		Set<ITutor> allCardTutors = new LinkedHashSet<ITutor>();

		// Reverse map from ref to card tutor
		HashMap<String, Set<ITutor>> ref2Tutors = new HashMap<String, Set<ITutor>>();
		// Builds ref-to-card maps from the three-level topic, subtopic and card hierarchy. A card
		// with null refs throws here.
		for (ITutor tutor : allTopicsTutor.getChildTutors()) {
			for (ITutor tutor2 : tutor.getChildTutors()) {
				for (ITutor cardTutor : tutor2.getChildTutors()) {
					for (String ref : cardTutor.getRefs()) {
						Set<ITutor> tutors = ref2Tutors.get(ref);
						if (tutors == null) {
							tutors = new HashSet<ITutor>();
							ref2Tutors.put(ref, tutors);
						}
						tutors.add(cardTutor);
						allCardTutors.add(cardTutor);
					}
				}
			}
		}

		// Union of card tutors used by all topics
		Set<ITutor> usedCardTutors = new HashSet<ITutor>();

		// For each topic and then each subtopic, gathers the cards matching its refs and removes
		// any card already claimed by an earlier subtopic of the same topic.
		for (Syllabus topicSyllabus: syllabus.subunits) {
			// Union of card tutors used by current topic
			Set<ITutor> topicCardTutors = new HashSet<ITutor>();
			topicSyllabus.topics = new HashSet <Topic>();
			/*
			 * Collect card tutors for the sub-units and dedup them
			 */
			for (Syllabus subTopicSyllabus : topicSyllabus.subunits) {
				Set<ITutor> subTopicCardTutors = new HashSet<ITutor>();

				for (String ref: subTopicSyllabus.refs) {
					if (ref2Tutors.get(ref) != null)
						subTopicCardTutors.addAll(ref2Tutors.get(ref));
				}

				// dedup the cardTutors. cannot reuse a tutor in two different subunits
				for (Syllabus earlierSubTopicSyllabus : topicSyllabus.subunits) {
					// Only subtopics listed before the current one are compared, so each pair is
					// resolved once.
					if (earlierSubTopicSyllabus == subTopicSyllabus) break;
					// did we reference this card in an earlier subtopic
					Set<ITutor> earlierSubTopicSyllabusCardTutors = new HashSet<ITutor>(earlierSubTopicSyllabus.cardTutors);
					earlierSubTopicSyllabusCardTutors.retainAll(subTopicCardTutors);
					for (ITutor inBothTutor: earlierSubTopicSyllabusCardTutors) {
						// compare the subtopics and remove the "weaker" subtopic
						Set<String> earlierSubTopicRefs = new HashSet<String>(earlierSubTopicSyllabus.refs);
						earlierSubTopicRefs.retainAll(inBothTutor.getRefs());
						Set<String> subTopicRefs = new HashSet<String>(subTopicSyllabus.refs);
						subTopicRefs.retainAll(inBothTutor.getRefs());
						// The card stays with the subtopic that shares more of its refs.
						if (earlierSubTopicRefs.size() < subTopicRefs.size()) {
							earlierSubTopicSyllabus.cardTutors.remove(inBothTutor);
						} else if (earlierSubTopicRefs.size() > subTopicRefs.size()) {
							subTopicCardTutors.remove(inBothTutor);
						} else {
							// Same number of refs - remove video if you can or else based on total count
							if (inBothTutor.getType().getOrder() != ITutor.Order.Video &&
								earlierSubTopicSyllabus.cardTutors.size() > subTopicCardTutors.size()) {
								earlierSubTopicSyllabus.cardTutors.remove(inBothTutor);
							} else if (inBothTutor.getType().getOrder() == ITutor.Order.Video) {
								int subTopicVideoCount = 0;
								for (ITutor tutor : subTopicCardTutors) if (tutor.getType().getOrder() == ITutor.Order.Video) subTopicVideoCount++;
								int earlierSubTopicVideoCount = 0;
								for (ITutor tutor : earlierSubTopicSyllabus.cardTutors) if (tutor.getType().getOrder() == ITutor.Order.Video) earlierSubTopicVideoCount++;
								// A tied video card stays with the subtopic that has fewer videos.
								if (subTopicVideoCount > earlierSubTopicVideoCount) {
									subTopicCardTutors.remove(inBothTutor);
								} else {
									earlierSubTopicSyllabus.cardTutors.remove(inBothTutor);
								}
							} else {
								subTopicCardTutors.remove(inBothTutor);
							}
						}
					}
				}
				// The earlier subtopics' card lists must already be assigned here, because the
				// dedup loop reads them.
				subTopicSyllabus.cardTutors = new ArrayList <ITutor>(subTopicCardTutors);
				subTopicSyllabus.topics = new HashSet <Topic>();
				for (ITutor tutor: subTopicSyllabus.cardTutors) {
					subTopicSyllabus.topics.add(tutor.getTopic());
				}
				topicSyllabus.topics.addAll(subTopicSyllabus.topics);
				topicCardTutors.addAll(subTopicSyllabus.cardTutors);
				Collections.sort(subTopicSyllabus.cardTutors, ITutor.Comparator);
			}
			topicSyllabus.cardTutors = new ArrayList <ITutor>(topicCardTutors);
			usedCardTutors.addAll(topicSyllabus.cardTutors);
		}
		// Keeps only cards some topic uses, in the discovery order of the LinkedHashSet.
		allCardTutors.retainAll(usedCardTutors);
		syllabus.cardTutors = new ArrayList <ITutor>(allCardTutors);
	}

	/**
	 * Appends leaf or card tutors depth-first; it does not descend into card tutors.
	 */
	public static void collectCardTutors(ITutor tutor, List<ITutor> tutors) {
		if (tutor.getChildTutors() == null || tutor.isCard()) {
			tutors.add(tutor);
		} else {
			for (ITutor subtutor : tutor.getChildTutors()) {
				collectCardTutors(subtutor, tutors);
			}
		}
	}

}
