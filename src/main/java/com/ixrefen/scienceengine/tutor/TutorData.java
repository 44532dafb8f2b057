/*
 * Holds the data of one tutor session as public fields, with nested types for parameters, markers,
 * permissions, physics fixtures, joints and components. Many fields have defaults, such as empty
 * arrays, 3 minutes and 1 level, so an object missing those fields still holds usable values.
 * isTranslated records which constructor made the object and is not serialized.
 */
package com.ixrefen.scienceengine.tutor;

import com.ixrefen.scienceengine.core.controller.ReactionData;
import com.ixrefen.scienceengine.core.model.graph.GraphConfig;
import com.ixrefen.scienceengine.core.rules.RuleData;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Class to describes data needed for a tutor session in json file referred to in Chapter Goal Source
 * 
 */
public class TutorData implements Serializable {
    public String id;
    public String goal;
    public String path = "";

    public Component[] components;
    public ReactionData[] reactions;
    public String[] assets = new String[0];
    public int minutes = 3;
    public ArrayList<ITutor.Unit> units = new ArrayList<ITutor.Unit>();
    public int numUnits;
    public RuleData failure;
    public String url;
    public RuleData[] rules = new RuleData[0];
    /**
     * Boxed, so null means unset, distinct from zero.
     */
    public Integer count = null;
    public String[] parameters;
    public String parameter;
    public int levels = 1;
    public String answermask = "0000";
    public String[] markers = new String[0];
    public String[] citation = new String[0];
    public String[][] circuit;
    public String[][] groups;
    public String initialization;
    public GraphConfig[] graph;
    public RuleData[] progress = new RuleData[0];
    public String type;
    public String[] options = new String[0];
    public String[][] table;
    public RuleData success;
    public String[] header = new String[0];
    public String result;
    public String resultType;
    public String protagonist;
    public String[] qb;
    public boolean card;
    /**
     * Boxed, so null can be told apart from false.
     */
    public Boolean usePoints;
    public String[] refs = new String[0];

    /**
     * Transient, so Java serialization does not write it; true only for objects built with an id
     * and a goal.
     */
    public transient boolean isTranslated;
    public Permission[] permissions;

    public static class Param implements Serializable {
        public String name;
        public String type;
        public String[] values;
        /**
         * Defaults to empty rather than null.
         */
        public String symbol = "";
        public String texture;
        
        public Param() {
        }
        
        public Param(String name, String symbol, String type, String texture) {
            this.name = name;
            this.type = type;
            this.symbol = symbol;
            this.texture = texture;
        }
    }

    public static class Marker implements Serializable {
        public int x;
        public int y;
        public String label;
        public String color;
        public int width;
        public int angle;
        /**
         * Copies every field; all are primitives or strings, so the copy shares no mutable state.
         */
        @Override
        public Marker clone() {
            Marker m = new Marker();
            m.color = this.color;
            m.x = this.x;
            m.y = this.y;
            m.label = this.label;
            m.width = this.width;
            m.angle = this.angle;
            return m;
        }
    }
    
    /**
     * Permissions default to not granted.
     */
    public static class Permission implements Serializable {
        public String name;
        public boolean permitted = false;
    }

    /**
     * Physics shape description for a component; it shares its simple name with the app fixture
     * class but is a separate type.
     */
    public static class Fixture implements Serializable {
        public int[] collision;
        public String texture;
        public String color;
        public float[] vertices;
        public String shape;
        public float density = 0.0f;
        public float restitution = 0.0f;
        public float thickness = 0.0f;
        public String name;
    }

    public static class Joint implements Serializable {
        public String type;
        public String other;
        public float[] anchor;
        public float motor = 0.0f;
        public float damping = 0.0f;
        public float[] axis;
        public float[] limits;
    }
    
    public static class Component implements Serializable {
        public String x;
        public String y;
        public String z;
        public String type;
        public String name;
        public String model;
        public String texture;
        public String color;
        public Param[] params;
        public Fixture[] fixtures;
        public Joint[] joints;
        public String[] move;
        /**
         * Boxed origin and visibility allow null for values not given.
         */
        public Float originX;
        public Float originY;
        public ArrayList<Marker> markers;
        public float[] axis;
        public Boolean visible;
        public String angle;
        public float sizeX = 0;
        public float sizeY = 0;
        public float sizeZ = 0;
        public boolean help = true;
        /**
         * Body type name defaults to static; scale defaults to 1 and the sizes to 0.
         */
        public String bodytype = "StaticBody";
        public float scale = 1;
        
        @Override
        public boolean equals(Object that) {
            // Equality and hash use only the name, so components with the same name count as equal
            // in sets and maps; the name must not be null, or both methods throw.
            return that instanceof Component && this.name.equals(((Component)that).name);
        }
        
        @Override
        public int hashCode() {
            return name.hashCode();
        }
    }
    
    /**
     * Builds a session with id and goal set and marks it translated.
     */
    public TutorData(String id, String goal) {
        this.goal = goal;
        this.id = id;
        this.isTranslated = true;
    }
    
    /**
     * Leaves fields at their defaults and marks the object not translated.
     */
    public TutorData() {
        this.isTranslated = false;
    }
}
