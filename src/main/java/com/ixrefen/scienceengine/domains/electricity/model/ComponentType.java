/*
 * Enumerates the electricity component types, each linked to a texture name. Texture paths take a
 * board-dependent symbol prefix for types flagged as having distinct IEC symbols. Display names
 * are localised, and generic component types map back to this enum by name.
 */
package com.ixrefen.scienceengine.domains.electricity.model;

import com.ixrefen.scienceengine.AbstractLearningGame;
import com.ixrefen.scienceengine.Topic;
import com.ixrefen.scienceengine.app.services.Profile;
import com.ixrefen.scienceengine.app.services.ProfileData;
import com.ixrefen.scienceengine.core.model.IComponentType;

/**
 * Electricity component types; some have different IEEE and IEC symbols.
 *
 */
public enum ComponentType implements IComponentType {
  ToolBox(""),
  CurrentSource("currentsourcepos"),
  Lightbulb("lightbulb"),
  Ammeter("ammeter"),
  Charge(""),
  Capacitor("capacitor"), 
  CurrentRecorder("currentrecorder"),
  /**
   * Battery and CurrentSource share a texture, as do Voltmeter and Ammeter.
   */
  Battery("currentsourcepos"),
  Resistor("resistor", true),
  DummyTerminal("terminal"),
  LDR("ldr", true),
  Thermistor("thermistor", true),
  Rheostat("rheostat", true),
  Diode("diode"),
  Voltmeter("ammeter"),
  Transistor("transistor"),
  Relay("relay"),
  ChargeBag(""),
  FieldMeter("arrow"),
  ElectricField(""),
  ;
  private String textureName;
  /**
   * When true, getTextureName adds an iec or ieee prefix to the texture name.
   */
  private boolean iecDifferent;

  /**
   * @param textureFilename the visual representation of this type
   */
  ComponentType(String textureFilename) {
    this(textureFilename, false);
  }
  
  ComponentType(String textureFilename, boolean iecDifferent) {
    this.textureName = textureFilename;
    this.iecDifferent = iecDifferent;
  }

  /**
   * Filename for the visual representation for this body type
   */
  public String getTextureName() {
    Profile profile = AbstractLearningGame.getInstance().getProfileManager().getActiveUserProfile();
    // Example: for Resistor with the active profile on the IGCSE board, this returns
    // "electricity/iecresistor", and on any other board "electricity/ieeeresistor"; types with an
    // empty texture name return just "electricity/".
    String prefix = !iecDifferent ? "" : (ProfileData.Board.IGCSE.equals(profile.getBoard())? "iec" : "ieee");
    return "electricity/" + prefix + textureName;
  }
  
  @Override
  public String toString() {
    // Looks up the localised text under the key "Name." plus the constant name.
    return AbstractLearningGame.getMsg().getMessage("Name." + name());
  }

  /**
   * Converts any IComponentType to this enum by matching names, returning null when no constant
   * has the same name.
   */
  public static ComponentType valueOf(IComponentType cType) {
    for (ComponentType type: ComponentType.values()) {
      if (type.name().equals(cType.name())) return type;
    }
    return null;
  }

  @Override
  public Topic getTopic() {
    return Topic.Electricity;
  }
}
