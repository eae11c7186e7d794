/*
 * Loads a role from a /role/ resource and drives a Monster's behaviour from it on each update.
 * load reads, in order, animation slots, a rectangle, flags with coordinates, five-value entries
 * and a list of NpcScript segments. update calls advance, which either continues the segment the
 * monster is already running or scans for the first segment whose conditions hold and starts it.
 * Within a running segment, steps are chained as long as each one reports ready. The monster's
 * isAttacking, segmentIndex and segmentStep fields carry this progress from one update to the
 * next.
 */
package cyraria.guard.game;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public class Role {
   public Animation slot1;
   public Animation slot2;
   public Animation slot4;
   public Animation slot7;
   public Animation[] extraSlots;
   public int startX;
   public int startY;
   public int endX;
   public int endY;
   public int id;
   public int[] coords;
   public boolean boss;
   public boolean hidden;
   public boolean passable;
   public boolean active;
   public boolean visible;
   public boolean locked;
   public int startIndex;
   public int endIndex;
   public short[] entries;
   NpcScript[] segments;
   final int mode;
   final int minState;
   final int maxState;

   public Role() {
      this.mode = 0;
      // active defaults to true until readFlags overwrites it from the stream.
      this.active = true;
      this.hidden = false;
      this.minState = 0;
      this.maxState = 1;
   }

   private void readFlags(DataInputStream in) throws IOException {
      this.boss = in.readBoolean();
      this.hidden = in.readBoolean();
      this.passable = in.readBoolean();
      this.active = in.readBoolean();
      this.visible = in.readBoolean();
      this.locked = in.readBoolean();
      short count = in.readShort();
      // A negative count skips the coordinate list, leaving coords null and both indices at 0.
      // Otherwise, coords[0] becomes startIndex and coords[1] becomes endIndex.
      if(count >= 0) {
         this.coords = new int[count];

         for(int index = 0; index < count; ++index) {
            this.coords[index] = in.readShort();
         }

         this.endIndex = this.coords[1];
         this.startIndex = this.coords[0];
      }

   }

   // Continues the running segment, or looks for the next segment whose conditions hold
   private void advance(Monster monster) {
      if(this.segments != null) {
         int i;
         // While attacking, segmentIndex indexes the running segment and segmentStep is its current
         // step.
         if(monster.isAttacking) {
            // Until the running segment reports ready, it only gets update calls, and nothing
            // advances.
            if(!this.segments[monster.segmentIndex].isReady(monster)) {
               this.segments[monster.segmentIndex].update(monster);
               return;
            }

            // A ready step is closed with begin, actionType is cleared to -1 and segmentStep moves
            // on; the next step is then executed.
            this.segments[monster.segmentIndex].begin(monster);
            monster.actionType = -1;
            ++monster.segmentStep;
            // The segment is done once segmentStep reaches types.length.
            if(monster.segmentStep < this.segments[monster.segmentIndex].types.length) {
               this.segments[monster.segmentIndex].execute(monster);

               // Steps that are ready at once are chained within the same tick until one is not
               // ready or the list ends, in which case resetState is called.
               while(this.segments[monster.segmentIndex].isReady(monster)) {
                  this.segments[monster.segmentIndex].begin(monster);
                  monster.actionType = -1;
                  ++monster.segmentStep;
                  if(monster.segmentStep >= this.segments[monster.segmentIndex].types.length) {
                     monster.resetState();
                     break;
                  }

                  this.segments[monster.segmentIndex].execute(monster);
               }

               // If the monster is still attacking, the segment is waiting on its current step;
               // otherwise control falls through to the scan.
               if(monster.isAttacking) {
                  return;
               }

               i = monster.segmentStep;
            } else {
               i = 0;
            }

            monster.isAttacking = false;
         } else {
            i = 0;
         }

         // Start the first segment whose conditions hold. With boss set, segments that
         // NpcScript.isActive reports are skipped.
         for(int count = this.segments.length; i < count; ++i) {
            if(!this.boss || !NpcScript.isActive(monster, i)) {
               // extraValue is cleared before the check so that a value set while checking or
               // executing this segment can be recorded with addEntry, along with the scene time
               // elapsed since startTime.
               NpcScript.extraValue = 0;
               if(this.segments[i].checkConditions(monster)) {
                  monster.isAttacking = true;
                  monster.segmentIndex = i;
                  monster.segmentStep = 0;
                  monster.lastEventTime = MainCanvas.updateCount;
                  this.segments[i].execute(monster);
                  if(NpcScript.extraValue != 0) {
                     NpcScript.addEntry(monster, i, MainCanvas.updateCount - Game.scene.startTime, NpcScript.extraValue);
                  }

                  while(this.segments[monster.segmentIndex].isReady(monster)) {
                     this.segments[monster.segmentIndex].begin(monster);
                     monster.actionType = -1;
                     ++monster.segmentStep;
                     if(monster.segmentStep >= this.segments[monster.segmentIndex].types.length) {
                        monster.resetState();
                        // When the last segment finishes within this tick, i becomes -1, and the
                        // loop increment turns it into 0, so the scan restarts from the first
                        // segment if the monster is no longer attacking.
                        if(i == count - 1) {
                           i = -1;
                        }
                        break;
                     }

                     this.segments[monster.segmentIndex].execute(monster);
                  }

                  if(monster.isAttacking) {
                     return;
                  }
               }
            }
         }
      }

   }

   private void readSegments(DataInputStream in) throws IOException {
      short count = in.readShort();
      this.segments = new NpcScript[count];

      for(int index = 0; index < count; ++index) {
         NpcScript script = new NpcScript();
         script.load(in);
         this.segments[index] = script;
      }

   }

   private void readSlots(DataInputStream in) throws IOException {
      // count includes the four fixed slots, which the stream holds in the order 2, 1, 4, 7; any
      // slots beyond four go to extraSlots.
      short count = in.readShort();
      this.slot2 = Animation.readAnimation(in);
      this.slot1 = Animation.readAnimation(in);
      this.slot4 = Animation.readAnimation(in);
      this.slot7 = Animation.readAnimation(in);
      if(this.slot2 != null) {
         // Each non-null slot animation is tagged with the kind number that getSlot maps to it.
         this.slot2.kind = 2;
      }

      if(this.slot1 != null) {
         this.slot1.kind = 1;
      }

      if(this.slot4 != null) {
         this.slot4.kind = 4;
      }

      if(this.slot7 != null) {
         this.slot7.kind = 7;
      }

      int extraCount = count - 4;
      if(extraCount > 0) {
         this.extraSlots = new Animation[extraCount];

         for(int index = 0; index < extraCount; ++index) {
            this.extraSlots[index] = Animation.readAnimation(in);
         }
      }

   }

   private void readRect(DataInputStream in) throws IOException {
      this.startX = in.readShort();
      this.startY = in.readShort();
      this.endX = in.readShort();
      this.endY = in.readShort();
   }

   // Five values per entry: three shorts followed by two bytes
   private void readEntries(DataInputStream in) throws IOException {
      int count = in.readShort();
      // Three entries take 15 shorts; the two byte values are stored sign-extended.
      int size = count * 5;
      this.entries = new short[size];
      int index = 0;

      while(index < size) {
         this.entries[index + 0] = in.readShort();
         this.entries[index + 1] = in.readShort();
         this.entries[index + 2] = in.readShort();
         this.entries[index + 3] = (short)in.readByte();
         this.entries[index + 4] = (short)in.readByte();
         index += 5;
      }

   }

   public Animation getSlot(int kind) {
      Animation slot;
      // Kinds 3 and 6, and any unknown kind, return null. Kind 5 reads extraSlots[0], so the
      // stream must have held more than four slots.
      switch(kind) {
      case 1:
         slot = this.slot1;
         break;
      case 2:
         slot = this.slot2;
         break;
      case 3:
      case 6:
      default:
         slot = null;
         break;
      case 4:
         slot = this.slot4;
         break;
      case 5:
         slot = this.extraSlots[0];
         break;
      case 7:
         slot = this.slot7;
      }

      return slot;
   }

   public void update(Monster monster) {
      this.advance(monster);
   }

   void load(String name) {
      try {
         World.getInstance();
         InputStream stream = ImageUtil.openResource("/role/" + name);
         DataInputStream data = new DataInputStream(stream);
         // The leading short and the UTF string are skipped. The sections that follow are read
         // back to back, so their order must match the resource layout.
         data.readShort();
         data.readUTF();
         this.readSlots(data);
         this.readRect(data);
         this.readFlags(data);
         this.readEntries(data);
         this.readSegments(data);
         stream.close();
         data.close();
      } catch (Exception e) {
         // A failure is printed and leaves the role filled only up to the section that failed.
         e.printStackTrace();
      }

   }
}
