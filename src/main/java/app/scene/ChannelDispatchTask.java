/*
 * Drains the SceneLists.freeNodes stack, pairing each FadeState with a MidiSynthesizer chosen from
 * SceneLists.pendingNodes. Each paired channel is then appended to SceneLists.tempListA. The
 * chosen node's sustainState counter goes up by one per channel. A chosen node with zero
 * masterVolume that reports ready is reset before it is handed out.
 */
package app.scene;

import java.util.ArrayList;

@Obfuscation.MemberAlias("pj")
public final class ChannelDispatchTask extends Task {
    @Obfuscation.Descriptor(descriptor = "(Lql;)V")
    public ChannelDispatchTask() {
        super(null);
        this.errorCode = "AddRequestTask";
    }

    @Override
    @Obfuscation.MemberAlias("at")
    @Obfuscation.Descriptor(descriptor = "(I)Z")
    public final boolean isReady() {
        // The loop runs until freeNodes is empty in this single call. Null entries are popped and
        // skipped.
        while(!SceneLists.freeNodes.isEmpty()) {
            FadeState channel = (FadeState) SceneLists.freeNodes.peek();
            if(channel == null) {
                SceneLists.freeNodes.pop();
            } else {
                MidiSynthesizer bestNode = null;

                for(MidiSynthesizer node : (ArrayList<MidiSynthesizer>) SceneLists.pendingNodes) {
                    // A later node replaces the current pick if its sustainState is lower or if it
                    // is idle (masterVolume 0) and ready. So the last idle, ready node in the list
                    // wins over lower counts seen before it. With counts 2, 1, 3 and none idle,
                    // the node with count 1 is chosen.
                    if(node != null && (bestNode == null || bestNode.sustainState > node.sustainState || node.masterVolume == 0 && node.isReady())) {
                        bestNode = node;
                    }
                }

                if(bestNode != null) {
                    // Raising the count makes the next channel in the same pass favour a less-used
                    // node.
                    ++bestNode.sustainState;
                    if(bestNode.masterVolume == 0 && bestNode.isReady()) {
                        bestNode.clearState();
                        bestNode.clearCache();
                        bestNode.setVolume(0);
                    }
                }

                // bestNode stays null when pendingNodes holds no non-null node, so the channel may
                // get a null synth.
                channel.synth = bestNode;
                SceneLists.tempListA.add(channel);
                // The entry is popped only after it has been paired and queued.
                SceneLists.freeNodes.pop();
            }
        }

        // The loop above always empties the queue, so every call reports true.
        return true;
    }
}
