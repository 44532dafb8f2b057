/*
 * Builds a scene2d table that typesets a parsed formula as nested label actors. Each constructor
 * runs the formula lambda through ExprLatexSerializer, which fills a list of tokens and nested
 * operator lists. latexExprToTable then walks that list recursively: strings become labels, and
 * fraction, superscript/subscript, vector and delta lists are handed to builders that call
 * latexExprToTable again for their parts. addItemToFormula starts a new row once the running row
 * would exceed the width limit. The skin, color and searchable flag set in the constructor apply
 * to every label made during the walk.
 */
package com.ixrefen.scienceengine.core.view;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextActionLabel;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Value;
import com.badlogic.gdx.utils.Align;
import com.ixrefen.scienceengine.AbstractLearningGame;
import com.ixrefen.scienceengine.app.fixtures.Fixture;
import com.ixrefen.scienceengine.app.fixtures.FixtureFactory;
import com.ixrefen.scienceengine.app.fixtures.FixtureType;
import com.ixrefen.scienceengine.app.fixtures.ScreenCoords;
import com.ixrefen.scienceengine.core.rules.Science2DRules;
import com.ixrefen.scienceengine.core.rules.lang.ExprLatexSerializer;
import com.ixrefen.scienceengine.core.rules.lang.ExprLatexSerializer.Operator;
import com.ixrefen.scienceengine.core.rules.lang.ExprVisitor;
import com.ixrefen.scienceengine.core.rules.lang.Parser;

import java.util.ArrayList;
import java.util.List;

public class FormulaWidget extends Table {
	private static final String RIGHT_ARROW = "\u2192";
	/**
	 * Fraction of the font line height used as padding between the numerator and the fraction bar.
	 */
	private static final float OFFSET_FRACTION = .5f;
	private static final float OFFSET_SUPERSCRIPT = .55f; // 55%
	private static final float OFFSET_SUBSCRIPT = .75f; // 75%
    /**
     * Width limit so large that it works as "never wrap", for nested parts and for the item after
     * a superscript/subscript.
     */
    private static final float MAX_WIDTH = 2000;
	/**
	 * One fixture shared by every fraction bar; each bar is recolored after it is created.
	 */
	private static final Fixture FixtureLine = new Fixture("$Line", FixtureType.ColorImage, null, null, 
			0,0,-1,Color.WHITE);
    private final Skin skin;
    private final Color color;
    /**
     * Passed to every label built from formula text; empty placeholder labels always get false.
     */
    private boolean isSearchable;
	
	public FormulaWidget(String formula, Skin skin, Color color, 
			Science2DRules science2DRules, float maxWidth, String fontName, 
			boolean isSearchable) {
		// The parse result may be null or invalid, and the other constructor then builds an empty
		// widget.
		this(science2DRules.parseLatexFormula(null, formula), 
				skin, color, science2DRules, maxWidth, fontName, isSearchable);
	}

	public FormulaWidget(Parser.Lambda lambda, Skin skin, Color color, 
			Science2DRules science2DRules, float maxWidth, String fontName, 
			boolean isSearchable) {
		super(skin);
		this.skin = skin;
		this.color = color;
		this.isSearchable = isSearchable;
		bottom();
		if (AbstractLearningGame.DEV_MODE.isTableLines()) { debug(); }
        // With no valid lambda the table stays empty, but it is still packed and sized below.
        if (lambda != null && lambda.isValid()) {
	        List<Object> latexExpr = new ArrayList<Object>();
	        ExprVisitor exprLatexSerializer = new ExprLatexSerializer(
	        		science2DRules.getLatexParser(), latexExpr);
	        lambda.Accept(exprLatexSerializer);
			// The serialized list is the top-level row, so it wraps at maxWidth and is centered.
			latexExprToTable(this, latexExpr, fontName, Align.center, maxWidth);
        }
		// pack() must run before getPrefWidth/getPrefHeight so the size reflects the laid-out
		// rows.
		pack();
		setSize(getPrefWidth(), getPrefHeight());
	}
	
	/**
	 * Render latex items into a Table using actors. Supports fractional forms, superscripts, subscripts,
	 * vectors and deltas. Text is rendered using the given font and color.
	 * Rows are wrapped when they grow wider than the given width.
	 */
	@SuppressWarnings("unchecked")
	private void latexExprToTable(Table table, Object obj, String fontName, int align, float width) {
		Label formulaLabel;
		// A null part gets an empty, non-searchable label so the cell still exists.
		if (obj == null) {
			table.add(new TextActionLabel("", skin, fontName, color, false)).align(align);
			return;
		}
		// Note: fontName could be duplicated in recursive calls and does not have to be unique
		if (obj instanceof String) {
			// Leaf node - a String primitive or variable/constant
			String latexToken = obj.toString();
  			formulaLabel = new TextActionLabel(latexToken, skin, fontName, color, isSearchable);
			formulaLabel.setAlignment(Align.center, Align.left);
			table.add(formulaLabel).align(align);
			return;
		
		}
		// A list always starts a fresh row table inside the target table, and addItemToFormula may
		// replace it with later rows.
		Table rowTable = new Table(AbstractLearningGame.getInstance().getSkin());
		table.add(rowTable);
		List<Object> row = (List<Object>) obj;
		// When set, the next item is added against MAX_WIDTH, so it cannot wrap away from the
		// superscript/subscript before it.
		boolean previousWasSupSub = false;
		for (Object column : row) {
			if (column instanceof String) {
				String latexToken = column.toString();
				// Leading backslashes are dropped from LaTeX command tokens, so "\alpha" is shown
				// as "alpha".
				if (latexToken.length() > 0 && latexToken.charAt(0) == '\\') {
					latexToken = latexToken.substring(1);
				}
				// A "+" token is shown as a single-space label and does not change the flag's
				// effect on the next item.
				if (latexToken.equals("+")) {
					formulaLabel = new TextActionLabel(" ", skin, fontName, color, isSearchable);
					formulaLabel.setAlignment(Align.center, Align.center);
					rowTable = addItemToFormula(table, rowTable, align, 
							previousWasSupSub ? MAX_WIDTH : width, formulaLabel, formulaLabel.getWidth());					previousWasSupSub = false;
					continue;
				}
				formulaLabel = new TextActionLabel(latexToken, skin, fontName, color, isSearchable);
				formulaLabel.setAlignment(Align.center, Align.center);
				rowTable = addItemToFormula(table, rowTable, align, 
						previousWasSupSub ? MAX_WIDTH : width, formulaLabel, formulaLabel.getWidth());
				previousWasSupSub = false;
			} else if (column instanceof List<?>) {
				@SuppressWarnings("unchecked")
				List<Object> col = (List<Object>)column;
				// The first element of a nested list names its operator; the builders read their
				// operands from the later indexes.
				Operator op = Operator.findOperator(col.get(0));
				if (op == Operator.Fraction) {
					// Fractions and superscript/subscript parts use the font named "sub-" plus the
					// current font name, which the skin must define.
					Table fraction = latexFractionToTable(col, "sub-" + fontName);
					rowTable = addItemToFormula(table, rowTable, align, 
							previousWasSupSub ? MAX_WIDTH : width, fraction, fraction.getPrefWidth());
					previousWasSupSub = false;
					continue;
				}
				if (op == Operator.SupSub) {
					Table supSub = latexSupSubToTable(col, "sub-" + fontName);
					// Always MAX_WIDTH, so a superscript/subscript never wraps onto a new row by
					// itself.
					rowTable = addItemToFormula(table, rowTable, align, MAX_WIDTH, supSub, supSub.getPrefWidth());
					previousWasSupSub = true;
					continue;
				}
				if (op == Operator.Vector) {
					Table vector = latexVectorToTable(col, fontName);
					rowTable = addItemToFormula(table, rowTable, align,
							previousWasSupSub ? MAX_WIDTH : width, vector, vector.getPrefWidth());
					previousWasSupSub = false;
					continue;
				}
				if (op == Operator.Delta) {
					Table delta = latexDeltaToTable(col, fontName);
					rowTable = addItemToFormula(table, rowTable, align, 
							previousWasSupSub ? MAX_WIDTH : width, delta, delta.getPrefWidth());					
					previousWasSupSub = false;
					continue;
				}
				// A nested list with any other operator stops rendering; columns that are neither
				// String nor List are skipped.
				throw new IllegalArgumentException(col.toString());
			}
		}
	}

	// Adds actor to current row, starting a new row if it would exceed the width
	private Table addItemToFormula(Table table, Table rowTable, int align, float width, Actor actor, float actorWidth) {
		// Wraps on preferred width: with width 400, a row of 350 and an actor of 60, 410 > 400
		// adds a new row.
		if (rowTable.getPrefWidth() + actorWidth > width) {
			rowTable = new Table(AbstractLearningGame.getInstance().getSkin());
			table.row();
			table.add(rowTable);
		}
		// The returned row must replace the caller's rowTable, or later items land in the old row.
		rowTable.add(actor).align(align);
		return rowTable;
	}
	
	// Fraction x / y. x,y can be arbitrarily complex
	private Table latexFractionToTable(List<Object> fraction, String fontName) {
		Table fracTable = new Table(skin);
		BitmapFont font = skin.getFont(fontName);
		// Numerator
		Table num = new Table(skin);
		// Numerator and denominator use MAX_WIDTH, so a fraction's operands never wrap internally.
		latexExprToTable(num, fraction.get(1), fontName, Align.bottom, MAX_WIDTH);
		fracTable.add(num);
		fracTable.row();
		// Line
		Actor line = FixtureFactory.populateComponent(null, null,  FixtureLine, skin);
		line.setColor(color);
		// The bar fills the wider of numerator and denominator, is 2 scaled units high and sits
		// half a line height below the numerator.
		fracTable.add(line).fillX().height(ScreenCoords.getScaledY(2))
		   .padTop(ScreenCoords.getScaledY(font.getLineHeight() * OFFSET_FRACTION));
		fracTable.row();
		// Denominator
		Table denom = new Table(skin);
		latexExprToTable(denom, fraction.get(2), fontName, Align.top, MAX_WIDTH);
		fracTable.add(denom);
		fracTable.row();
		return fracTable;
	}

	// Vector: arrow drawn above the vector body
	private Table latexVectorToTable(List<Object> vector, String fontName) {
		Table vecTable = new Table(skin);
		// Direction
		Table bar = new Table(skin);
		// RIGHT_ARROW is a String, so it goes through the leaf-label branch.
		latexExprToTable(bar, RIGHT_ARROW, fontName, Align.bottom, MAX_WIDTH);
		BitmapFont font = skin.getFont(fontName);
		// A near-zero cell height plus a negative pad of a quarter line height pulls the arrow
		// down onto the body.
		vecTable.add(bar).height(Value.percentHeight(0.01f))
		   .padBottom(ScreenCoords.getScaledY(-font.getLineHeight() * 0.25f));
		vecTable.row();
		// Vector body
		Table denom = new Table(skin);
		// Index 2 holds the vector body; index 1 is not read.
		latexExprToTable(denom, vector.get(2), fontName, Align.top, MAX_WIDTH);
		vecTable.add(denom);
		vecTable.row();
		return vecTable;
	}

	// \Delta x in latex i.e., difference
	private Table latexDeltaToTable(List<Object> vector, String fontName) {
		Table deltaTable = new Table(skin);
		// Both parts go into one row with no row() between, so the delta sign sits left of its
		// operand.
		latexExprToTable(deltaTable, Unicode2Latex.latexToUnicode("\\Delta"), fontName, Align.bottom, MAX_WIDTH);
		latexExprToTable(deltaTable, vector.get(2), fontName, Align.top, MAX_WIDTH);
		return deltaTable;
	}

	// Superscript and subscript stacked vertically, each can be arbitrarily complex
	private Table latexSupSubToTable(List<Object> supsub, String fontName) {
		Table supSubTable = new Table(skin);
		BitmapFont font = skin.getFont(fontName);
		// Negative top and bottom padding on every cell makes rows overlap, pulling the
		// superscript up by 55% and the subscript down by 75% of a line height.
		supSubTable.defaults().padTop(ScreenCoords.getScaledY(-font.getLineHeight() * OFFSET_SUPERSCRIPT))
				.padBottom(ScreenCoords.getScaledY(-font.getLineHeight() * OFFSET_SUBSCRIPT));
		if (AbstractLearningGame.DEV_MODE.isTableLines())
			supSubTable.debug();
		// Superscript
		latexExprToTable(supSubTable, supsub.get(1), fontName, Align.top, MAX_WIDTH);
		supSubTable.row();
		// An empty spacer row between superscript (index 1) and subscript (index 3) keeps them
		// apart; index 2 is not read.
		supSubTable.add(new TextActionLabel("", skin, fontName, color, false));
		supSubTable.row();
		// Subscript
		latexExprToTable(supSubTable, supsub.get(3), fontName, Align.bottom, MAX_WIDTH);
		supSubTable.row();
		return supSubTable;
	}
}
