/*
 * Loads the tutors of the test tutor file and walks the tree that the loader builds. It checks the
 * root, a Sequencer card with its children, parent links, refs, units and search results, and a
 * Randomizer reviewer filled from the question bank.
 */
package com.ixrefen.scienceengine.tutor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.ixrefen.scienceengine.core.CoreTestSupport;
import com.ixrefen.scienceengine.tutor.manager.AbstractTutorManager;
import com.ixrefen.scienceengine.tutor.manager.Randomizer;
import com.ixrefen.scienceengine.tutor.manager.Sequencer;
import com.ixrefen.scienceengine.tutor.worker.KnowledgeUnit;
import com.ixrefen.scienceengine.tutor.worker.McqTutor;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;

public class TutorLoaderTest {

	@Test
	public void groupsGetTheirChildrenAndReviewersTheirQuestions() {
		AbstractTutorManager root = TutorTestSupport.loadTutors(CoreTestSupport.newRootController());
		assertEquals("1011$ElectricCircuits", root.getId());
		assertEquals(4, root.getChildTutors().size());

		// The card is a Sequencer over its known children; the unknown type is left out
		ITutor card = root.getChildTutors().get(0);
		assertTrue(card instanceof Sequencer);
		assertEquals(TutorType.Guide, card.getType());
		assertEquals(2, card.getChildTutors().size());
		ITutor turn = card.getChildTutors().get(0);
		assertTrue(turn instanceof KnowledgeUnit);
		assertSame(card, turn.getParentTutor());
		// The grandchild is found by id from the root, so findTutor searches the whole tree, not
		// only the root's direct children.
		assertSame(turn, root.findTutor("1011$Turn"));
		// Refs and units of the children are the card's; a unit names its tutor
		assertEquals(new HashSet<String>(Arrays.asList("ElectricCircuits.1", "ElectricCircuits.2")), card.getRefs());
		assertEquals("1011$Turn", card.getUnits().get(0).tutorId);
		// The expected arrays follow from the contents of tutors.mls, so editing that file means
		// rewriting both of them.
		assertArrayEquals(new int[] {2, 6}, card.searchTutors(null));
		assertArrayEquals(new int[] {1, 3}, card.searchTutors("look"));

		// A Reviewer holds the questions of its question bank, with the bank's folder as path
		ITutor reviewer = root.findTutor("Review");
		assertTrue(reviewer instanceof Randomizer);
		assertEquals(2, reviewer.getChildTutors().size());
		// The test reads the second child by index, so it relies on the Randomizer keeping the
		// bank's questions in their loaded order; the question's id prefix differs from that of
		// the tutor file's tutors.
		McqTutor question = (McqTutor) reviewer.getChildTutors().get(1);
		assertEquals("108$Q2", question.getId());
		assertEquals("qb", question.getPath());
	}
}
