/*
 * Holds a static sprite-drawing helper and a Callable that drains decode requests. drawSprite
 * picks a ModelTemplate for a component, either through a chain of keyed definition lookups or by
 * an integer id, and passes any result to Goal.draw. call loops over the owner's shared priority
 * queue, taking one DecodeRequest at a time under the queue's lock. It decodes a request only if
 * the request's state lock can be taken without waiting, and the shared AtomicBoolean lets another
 * thread end the loop.
 */
package app.scene;

import java.util.PriorityQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

@Obfuscation.MemberAlias("mo")
public final class TaskWorker implements Callable {
  @Obfuscation.Descriptor(
    descriptor = "Lmn;"
  )
  public final MidiSynthesizer owner;
  public final AtomicBoolean stopped;

  @Obfuscation.MemberAlias("ah")
  @Obfuscation.Descriptor(
    descriptor = "(Ldo;III)V"
  )
  public static void drawSprite(ComponentData component, int x, int y) {
    Object[] elements = component.elements;
    int rowHeight = component.rowHeight;

    ModelTemplate visual;
    // Row heights 10 through 17 mean elements[0] is a ListNode, which is also stored in the static
    // Mode.current. Any other value means elements[0] is an Integer id.
    if (rowHeight == 10 || rowHeight == 11 || rowHeight == 12 || rowHeight == 13 || rowHeight == 14 || rowHeight == 15 || rowHeight == 16 || rowHeight == 17) {
      Mode.current = (ListNode)elements[0];
      MapElementDefinition def = BitSetting.lookupNode(Mode.current.key);
      int offset = component.rowHeight;
      int groupId = def.groupId;
      int spacing = def.spacing;
      TagKind defaults = TagKind.settings;
      // try the group-specific key first, then the fallback keys
      visual = MapRegion2.loadDefinition((groupId << 8) + offset);
      if (visual == null) {
        // Shift binds more loosely than subtraction, so the key is ((-3 - spacing) << 8) + offset.
        // With spacing 2 and offset 12 that is -1280 + 12 = -1268, whereas the first try with
        // groupId 3 used 768 + 12 = 780.
        visual = MapRegion2.loadDefinition((-3 - spacing << 8) + offset);
        if (visual == null) {
          // The last fallback looks up offset - 512 with no shift, so 12 becomes -500. A miss
          // there leaves visual null.
          offset -= 512;
          ModelTemplate def2 = MapRegion2.loadDefinition(offset);
          if (def2 != null) {
            visual = def2;
          } else {
            visual = null;
          }
        }
      }
    } else {
      visual = Region.loadById((Integer)elements[0]);
    }

    // A null result from any path means nothing is drawn.
    if (visual != null) {
      Goal.draw(component, visual, x, y);
    }
  }

  @Obfuscation.Descriptor(
    descriptor = "(Lmn;Ljava/util/concurrent/atomic/AtomicBoolean;)V"
  )
  public TaskWorker(MidiSynthesizer owner, AtomicBoolean stopped) {
    this.owner = owner;
    this.stopped = stopped;
  }

  @Override
  public final Object call() {
    TrackDecoder decoder;
    DecodeState state;
    PriorityQueue eventQueue = this.owner.eventQueue;

    while (true) {
      DecodeRequest node;
      // isEmpty and remove run under one lock, so workers sharing the queue cannot both see a
      // single remaining element, which would make the second remove() throw.
      synchronized(eventQueue) {
        // The stop flag is checked only here, between requests, so a decode that is already
        // running completes before the worker returns.
        if (eventQueue.isEmpty() || this.stopped.get()) {
          return null;
        }

        node = (DecodeRequest)eventQueue.remove();
      }

      decoder = node.decoder;
      state = decoder.decodeState;
      // tryLock does not wait. If the decoder has no state, or another thread holds the lock, the
      // request is dropped and the loop moves on.
      if (state != null && state.lock.tryLock()) {
        try {
          decoder.decodeAudio();
        } finally {
          decoder.decodeState.lock.unlock();
        }
      }
    }
  }

  @Obfuscation.HashAnnotation(
    intValue = 274614777
  )
  @Obfuscation.MemberAlias("vh")
  public static int magic;
}
