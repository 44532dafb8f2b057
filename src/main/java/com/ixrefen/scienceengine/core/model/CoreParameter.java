/*
 * Lists the parameters shared across the engine as enum constants, each reporting the root topic.
 * Each constant's display name and help text are looked up from the shared message lookup using
 * its constant name. A component type can be mapped to the constant of the same name.
 */
package com.ixrefen.scienceengine.core.model;

import com.ixrefen.scienceengine.AbstractLearningGame;
import com.ixrefen.scienceengine.Topic;

public enum CoreParameter implements IParameter {
    Reset, Tutoring, Proxy, Time, ClockRate, 
    Active, Touch, Position, Move, Rotate, 
    Tutor, Generate, RotationAngle, RotationVelocity, Velocity, 
    Speed, Current, Density, Voltage, Resistance, 
    Switch, Gravity, SampleInterval, SampleMode, MovementMode,
    Continuous, Count, Edit, Pos, BeginSet,
    Delete, CircuitType, AnimateCurrent, AnimateType, NumRevolutions,
    Size, Scale, FixtureScale, Visible, ShowPercent,
    Color, Value, Wrap, Flux, Amplitude,
    Rate, Duration, LightColor, LeftAlign,
    Graph, Record,
    Icon3D,
    Browse, Back, CloneConfig,
    Click, Collision, Connect, 
    Pan, Pause, Proximity, Reaction, Screen, SwipeAcross, TouchDown, TouchDragged, TouchUp, UserActionInProgress, Zoom, ZoomLevel,
    TutorState, Level, DecreaseParameter, TutorComplete, TutorStart, TutorSuccess, TutorFailure, UserResponse, Type,
    Name, Points, Follow, Contest, AvatarId, UnitTitle;
    
    @Override
    public String toString() {
        // The key is "Name." plus the constant name, so Time looks up "Name.Time".
        return AbstractLearningGame.getMsg().getMessage("Name." + name());
    }
    
    @Override
    public String getHelpText(Topic topic) {
        // The topic argument is ignored, so every topic gets the same text from the key "Help."
        // plus the constant name.
        return AbstractLearningGame.getMsg().getMessage("Help." + name());
    }
    
    public static CoreParameter valueOf(IComponentType cType) {
        // Compares names exactly, case-sensitively, so a component type named Time maps to Time.
        for (CoreParameter componentType : CoreParameter.values()) {
            if (componentType.name().equals(cType.name())) 
                return componentType;
        }
        // Returned when no constant has the component type's name, so callers must check for null.
        return null;
    }

    @Override
    public Topic getTopic() {
        return Topic.ROOT;
    }
}
