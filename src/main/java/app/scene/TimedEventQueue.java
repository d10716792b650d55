/*
 * Mixes or skips a list of child AudioSources while firing ScheduledEvents at given sample
 * positions. skip and mix split each request at the next event deadline: children advance up to
 * it, every deadline is rebased to the current position, and the first event's nextDelay either
 * reschedules it in deadline order or removes it. offset counts samples advanced since the last
 * rebase.
 */
package app.scene;

import obfuscation.Descriptor;
import obfuscation.MemberAlias;

@MemberAlias("bn")
public final class TimedEventQueue extends AudioSource {

   @MemberAlias("at")
   @Descriptor(
      descriptor = "Lon;"
   )
   public LinkedNodeList pending;
   @MemberAlias("ah")
   @Descriptor(
      descriptor = "Lon;"
   )
   public LinkedNodeList active;
   @MemberAlias("ar")
   public int offset;
   /**
    * Kept equal to the first active event's deadline by insertSorted and removeNode; -1 means no
    * event is scheduled.
    */
   @MemberAlias("ao")
   public int nextDeadline;

   public TimedEventQueue() {
      this.pending = new LinkedNodeList();
      this.active = new LinkedNodeList();
      this.offset = 0;
      this.nextDeadline = -1;
   }

   /**
    * For example, with offset 0, one event at 100 and count 250, children skip 100, deadlines drop
    * by 100, and nextDelay 60 sets the deadline to 60; children then skip another 60, and so on
    * until all 250 are used. A deadline landing exactly at the end of the span fires within this
    * call.
    */
   @Override
   @MemberAlias("ap")
   public final synchronized void skip(int count) {
      do {
         if(this.nextDeadline < 0) {
            this.skipNodes(count);
            break;
         }

         if(this.offset + count < this.nextDeadline) {
            this.offset += count;
            this.skipNodes(count);
            break;
         }

         int step = this.nextDeadline - this.offset;
         this.skipNodes(step);
         count -= step;
         this.offset += step;
         this.shiftDeadlines();
         ScheduledEvent node = (ScheduledEvent)this.active.first();
         synchronized(node) {
            int delay = node.nextDelay();
            if(delay < 0) {
               node.deadline = 0;
               this.removeNode(node);
            } else {
               node.deadline = delay;
               this.insertSorted(node.next, node);
            }
         }
      } while(count != 0);

   }

   @Override
   @MemberAlias("al")
   public final synchronized void mix(int[] buffer, int start, int count) {
      do {
         if(this.nextDeadline < 0) {
            this.dispatchAll(buffer, start, count);
            return;
         }

         // This is the same stepping as skip, but start advances so each slice lands after
         // the previous one in buffer.
         if(count + this.offset < this.nextDeadline) {
            this.offset += count;
            this.dispatchAll(buffer, start, count);
            return;
         }

         int step = this.nextDeadline - this.offset;
         this.dispatchAll(buffer, start, step);
         start += step;
         count -= step;
         this.offset += step;
         this.shiftDeadlines();
         ScheduledEvent node = (ScheduledEvent)this.active.first();
         synchronized(node) {
            int delay = node.nextDelay();
            if(delay < 0) {
               node.deadline = 0;
               this.removeNode(node);
            } else {
               node.deadline = delay;
               this.insertSorted(node.next, node);
            }
         }
      } while(count != 0);

   }

   /**
    * Scans from position past every event whose deadline is at most the entry's, so ties go after
    * existing equal deadlines, then splices the entry in before the first later event or before
    * head. skip and mix pass node.next, so the still-linked event is never compared with itself.
    */
   @MemberAlias("ao")
   @Descriptor(
      descriptor = "(Lsh;Lcx;)V"
   )
   public final void insertSorted(CacheNode position, ScheduledEvent entry) {
      for(; this.active.head != position && ((ScheduledEvent)position).deadline <= entry.deadline; position = position.next) {
         ;
      }

      if(entry.previous != null) {
         entry.unlink();
      }

      entry.previous = position.previous;
      entry.next = position;
      entry.previous.next = entry;
      entry.next.previous = entry;
      this.nextDeadline = ((ScheduledEvent)this.active.head.next).deadline;
   }

   /**
    * Disabled sources skip the same count, so they stay in step with the sources that are mixed.
    */
   @MemberAlias("az")
   public final void dispatchAll(int[] buffer, int start, int count) {
      for(AudioSource source = (AudioSource)this.pending.first(); source != null; source = (AudioSource)this.pending.next()) {
         if(source.enabled) {
            source.mix(buffer, start, count);
         } else {
            source.skip(count);
         }
      }

   }

   @MemberAlias("av")
   public final void skipNodes(int count) {
      for(AudioSource source = (AudioSource)this.pending.first(); source != null; source = (AudioSource)this.pending.next()) {
         source.skip(count);
      }

   }

   @Override
   @MemberAlias("au")
   @Descriptor(
      descriptor = "()Lbk;"
   )
   public final AudioSource firstChild() {
      return (AudioSource)this.pending.first();
   }

   @Override
   @MemberAlias("ac")
   public final int weight() {
      return 0;
   }

   @Override
   @MemberAlias("aa")
   @Descriptor(
      descriptor = "()Lbk;"
   )
   public final AudioSource nextChild() {
      return (AudioSource)this.pending.next();
   }

   /**
    * New sources go to the front of pending, so later dispatch and skip passes reach them first.
    */
   @MemberAlias("at")
   @Descriptor(
      descriptor = "(Lbk;)V"
   )
   public final synchronized void addNode(AudioSource source) {
      this.pending.addFirst(source);
   }

   /**
    * Rebases every deadline to the current position so offset can return to 0; for example offset
    * 100 turns deadlines 100 and 160 into 0 and 60.
    */
   @MemberAlias("ar")
   public final void shiftDeadlines() {
      if(this.offset > 0) {
         for(ScheduledEvent node = (ScheduledEvent)this.active.first(); node != null; node = (ScheduledEvent)this.active.next()) {
            node.deadline -= this.offset;
         }

         this.nextDeadline -= this.offset;
         this.offset = 0;
      }

   }

   @MemberAlias("ab")
   @Descriptor(
      descriptor = "(Lcx;)V"
   )
   public final void removeNode(ScheduledEvent node) {
      node.unlink();
      node.release();
      // nextDeadline is refreshed from whichever event is now first, or set to -1 when none
      // remain.
      CacheNode first = this.active.head.next;
      if(first == this.active.head) {
         this.nextDeadline = -1;
      } else {
         this.nextDeadline = ((ScheduledEvent)first).deadline;
      }

   }

   @MemberAlias("ah")
   @Descriptor(
      descriptor = "(Lbk;)V"
   )
   public final synchronized void releaseNode(AudioSource source) {
      source.unlink();
   }
}
