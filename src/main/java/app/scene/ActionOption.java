/*
 * Holds three fixed pairs of integers as shared constants, plus three static helpers that work on
 * client-wide state. popTypedValue pops one value off either the int stack or the object stack,
 * depending on the index of a looked-up ValueType. setInteractionTarget decides whether a
 * Navigator keeps, restarts or replaces its current sequence, using replay modes and priorities
 * from ModelCache2. addMenuEntries builds the menu rows for one actor from the selection, shift
 * and attack-option state on Client, and writes each row through MessageLog.add.
 */
package app.scene;

import mapping.Descriptor;
import mapping.HashAnnotation;
import mapping.MemberAlias;

@MemberAlias("io")
public final class ActionOption {
   @MemberAlias("at")
   @Descriptor(descriptor = "Lio;")
   public static final ActionOption LEFT_CLICK;
   @MemberAlias("ah")
   @Descriptor(descriptor = "Lio;")
   public static final ActionOption RIGHT_CLICK;
   @MemberAlias("ar")
   @Descriptor(descriptor = "Lio;")
   public static final ActionOption HOVER;
   @MemberAlias("as")
   public static int[] intValues;
   @MemberAlias("ap")
   public static short[] shortValues;
   /**
    * Set only by the constructor, and distinct across the three constants (0, 1 and 2), so it can
    * tell them apart.
    */
   @MemberAlias("ab")
   @HashAnnotation(
      intValue = 1290743797
   )
   public final int primary;
   /**
    * The value paired with primary: 4, 2 and 0 for the three constants.
    */
   @MemberAlias("au")
   @HashAnnotation(
      intValue = 25588645
   )
   public final int secondary;

   static {
      LEFT_CLICK = new ActionOption(0, 4);
      RIGHT_CLICK = new ActionOption(1, 2);
      HOVER = new ActionOption(2, 0);
   }

   public ActionOption(int primary, int secondary) {
      this.primary = primary;
      this.secondary = secondary;
   }

   @MemberAlias("ci")
   @Descriptor(descriptor = "(II)Ljava/lang/Object;")
   public static Object popTypedValue(int typeId) {
      ValueType varType = (ValueType) ArrayUtils.lookup(ValueType.values(), typeId);
      if (varType == null) {
         throw new IllegalStateException("popValueOfType() failure - null baseVarType");
      } else {
         Object value;
         switch (varType.index) {
            case 0:
               // The int array lives on SceneLoader but its top counter on WidgetCache. The counter is
               // decremented before the read, so top must be at least 1 or the index goes
               // negative.
               value = SceneLoader.indexBuffer[--WidgetCache.stackPointer];
               break;
            case 1:
            // Index 1 shares the default branch, so it is rejected just like an unknown index.
            default:
               throw new IllegalStateException("popValueOfType() failure - unsupported type");
            case 2:
               // The object stack uses its own counter, ViewState.cameraX, separate from the int
               // stack's counter.
               value = SceneLoader.labelTable[--ViewState.cameraX];
         }

         return value;
      }
   }

   @MemberAlias("iz")
   @Descriptor(descriptor = "(Lds;III)V")
   public static void setInteractionTarget(Navigator navigator, int targetId, int stepValue) {
      FrameData2 def;
      if (navigator.sequence == targetId && targetId != -1) {
         def = ModelCache2.getFrameData(targetId);
         if (def.replayMode == 1) {
            navigator.sequenceFrame = 0;
            navigator.sequenceFrameCycle = 0;
            navigator.sequenceDelay = stepValue;
            navigator.sequenceLoopCount = 0;
         }

         if (def.replayMode == 2) {
            navigator.sequenceLoopCount = 0;
         }
      } else if (targetId == -1 || navigator.sequence == -1 || ModelCache2.getFrameData(targetId).priority >= ModelCache2.getFrameData(navigator.sequence).priority) {
         navigator.sequence = targetId;
         navigator.sequenceFrame = 0;
         navigator.sequenceFrameCycle = 0;
         navigator.sequenceDelay = stepValue;
         navigator.sequenceLoopCount = 0;
         // Only a replacement updates targetTick; the restart branches above leave it as it was.
         navigator.targetTick = navigator.tick;
      }
   }

   @MemberAlias("lb")
   @Descriptor(descriptor = "(Ldn;IIII)V")
   public static final void addMenuEntries(ActorState actor, int index, int x, int y) {
      NpcDefinition def = actor.model;
      if (Client.menuOptionsCount < 400) {
         if (def.transforms != null) {
            def = def.transform();
         }

         if (def != null && def.visible && (!def.interactive || Client.selectedSlot == index)) {
            String name;
            // A non-empty label overrides the name. Otherwise the transformed definition's name is
            // used, falling back to the base model when the transform yields null.
            if (!actor.label.isEmpty()) {
               name = actor.label;
            } else {
               NpcDefinition nameDef = actor.model;
               if (nameDef.transforms != null) {
                  nameDef = nameDef.transform();
                  if (nameDef == null) {
                     nameDef = actor.model;
                  }
               }

               name = nameDef.name;
            }

            // The level suffix appears only when levelOverride is non-zero: -1 keeps the
            // definition's level and any other value replaces it. With combatLevel 20, override -1
            // gives "(level-20)", override 35 gives "(level-35)", and override 0 gives no suffix.
            if (def.combatLevel != 0) {
               int level = def.combatLevel;
               if (actor.levelOverride != 0) {
                  int override = actor.levelOverride;
                  if (override != -1) {
                     level = override;
                  }

                  name = androidx.activity.result.a_2.b(name).append(LevelText.levelColorTag(level, CombatLevels.localPlayer.combatLevel)).append("  (level-").append(level).append(")").toString();
               }
            }

            // With shift held on an interactive actor, Examine is added here first; the return
            // before the final add stops a second Examine row.
            if (def.interactive && Client.shiftHeld) {
               MessageLog.add("Examine", ColourTag.colourTag(16776960) + name, 1003, index, x, y);
            }

            int flags = Client.menuFlags;
            String action;
            String target;
            int opcode;
            if (Client.selectionActive) {
               // In target mode, only actors allowed by bit 2 of selectedFlags get the single "use on"
               // entry. Otherwise nothing is added at all.
               if ((HitMarkerSprites.selectedFlags & 2) != 2) {
                  return;
               }

               // Target mode adds a single opcode-8 row pairing the selected action with
               // "selectedTarget -> name" and skips both action loops and the closing Examine.
               action = Client.selectedActionName;
               target = Client.selectedTargetName + " -> " + ColourTag.colourTag(16776960) + name;
               opcode = 8;
            } else {
               int priorityOffset;
               // Adds 2000 to every non-Attack opcode when the actor is interactive and shift is
               // held.
               if (def.interactive && Client.shiftHeld) {
                  priorityOffset = 2000;
               } else {
                  priorityOffset = 0;
               }

               String[] actions = def.actions;
               int menuOpcode;
               int attackOffset;
               int slot;
               if (actions != null) {
                  // Slots run from 4 down to 0, and a slot counts only when its bit in lineHeight
                  // is set; the range test is always true inside this loop. Slot s maps to opcode
                  // 9 + s plus the offset, so slot 2 with shift held on an interactive actor gives
                  // 2011.
                  for (slot = 4; slot >= 0; --slot) {
                     boolean shown;
                     if (slot >= 0 && slot <= 4 && (actor.lineHeight & 1 << slot) == 0) {
                        shown = false;
                     } else {
                        shown = true;
                     }

                     if (shown && actions[slot] != null && !actions[slot].equalsIgnoreCase("Attack")) {
                        menuOpcode = 0;
                        if (slot == 0) {
                           menuOpcode = priorityOffset + 9;
                        }

                        if (slot == 1) {
                           menuOpcode = priorityOffset + 10;
                        }

                        if (slot == 2) {
                           menuOpcode = priorityOffset + 11;
                        }

                        if (slot == 3) {
                           menuOpcode = priorityOffset + 12;
                        }

                        if (slot == 4) {
                           menuOpcode = priorityOffset + 13;
                        }

                        MessageLog.add(actions[slot], ColourTag.colourTag(16776960) + name, menuOpcode, index, x, y);
                     }
                  }
               }

               // A second pass adds only the Attack actions, so they come after every other option
               // from the same definition.
               if (actions != null) {
                  for (slot = 4; slot >= 0; --slot) {
                     boolean shown;
                     if (slot >= 0 && slot <= 4 && (actor.lineHeight & 1 << slot) == 0) {
                        shown = false;
                     } else {
                        shown = true;
                     }

                     if (shown && actions[slot] != null && actions[slot].equalsIgnoreCase("Attack")) {
                        AttackPriority attackOption = Client.attackOption;
                        if (attackOption != AttackPriority.AttackOption_hidden) {
                           attackOffset = 0;
                           // Attack gets an offset of 2000 when the setting is alwaysRightClick,
                           // or when it is dependsOnCombatLevels and the actor outranks the local
                           // player. For example, level 50 against 40 in slot 1 gives 2010, while
                           // level 40 against 50 gives 10. The hidden setting adds no Attack row
                           // at all.
                           if (AttackPriority.AttackOption_alwaysRightClick == attackOption || AttackPriority.AttackOption_dependsOnCombatLevels == attackOption && def.combatLevel > CombatLevels.localPlayer.combatLevel) {
                              attackOffset = 2000;
                           }

                           menuOpcode = 0;
                           if (slot == 0) {
                              menuOpcode = attackOffset + 9;
                           }

                           if (slot == 1) {
                              menuOpcode = attackOffset + 10;
                           }

                           if (slot == 2) {
                              menuOpcode = attackOffset + 11;
                           }

                           if (slot == 3) {
                              menuOpcode = attackOffset + 12;
                           }

                           if (slot == 4) {
                              menuOpcode = attackOffset + 13;
                           }

                           MessageLog.add(actions[slot], ColourTag.colourTag(16776960) + name, menuOpcode, index, x, y);
                        }
                     }
                  }
               }

               if (def.interactive && Client.shiftHeld) {
                  return;
               }

               action = "Examine";
               target = ColourTag.colourTag(16776960) + name;
               opcode = 1003;
            }

            // Adds either the target-mode row or the closing Examine row with opcode 1003.
            MessageLog.add(action, target, opcode, index, x, y);
         }
      }
   }

}
