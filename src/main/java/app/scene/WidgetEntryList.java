/*
 * Holds at most four Region entries ordered by their left value, which upsertEntry updates in
 * place or inserts. Static helpers read a bit field from a shared value table, list five Flags
 * constants, and open a link through the app's activity.
 */
package app.scene;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.Objects;

@Obfuscation.MemberAlias("de")
public final class WidgetEntryList extends CacheNode {

	@Obfuscation.MemberAlias("ao")
	@Obfuscation.Descriptor(descriptor = "Lpm;")
	public EntryList2 entries;
	@Obfuscation.MemberAlias("ar")
	@Obfuscation.Descriptor(descriptor = "Lgh;")
	public ComponentTable owner;
	@Obfuscation.MemberAlias("as")
	@Obfuscation.Descriptor(descriptor = "Lnn;")
	public static Widget2 lastWidget;

	@Obfuscation.Descriptor(descriptor = "(Lgh;)V")
	public WidgetEntryList(ComponentTable owner) {
		this.entries = new EntryList2();
		this.owner = owner;
	}

	@Obfuscation.MemberAlias("at")
	@Obfuscation.Descriptor(descriptor = "(IIIIB)V")
	public final void upsertEntry(int objId, int slot, int index, int containerId) {
		Region info = (Region) this.entries.first();
		int count = 0;
		CacheNode insertion;
		for (insertion = null; info != null; info = (Region) this.entries.next()) {
			count++;
			if (info.left == objId) {
				info.left = objId;
				info.top = slot;
				info.right = index;
				info.bottom = containerId;
				return;
			}

			if (info.left <= objId) {
				insertion = info;
			}
		}

		if (insertion == null) {
			if (count < 4) {
				this.entries.addLast(new Region(objId, slot, index, containerId));
			}
		} else {
			CacheNode newInfo = new Region(objId, slot, index, containerId);
			if (newInfo.previous != null) {
				newInfo.unlink();
			}

			newInfo.previous = insertion;
			newInfo.next = insertion.next;
			insertion.next = newInfo;
			newInfo.next.previous = newInfo;
			if (count >= 4) {
				this.entries.first().unlink();
			}
		}

	}

	@Obfuscation.MemberAlias("at")
	@Obfuscation.Descriptor(descriptor = "(II)I")
	public static int lookupBits(int id) {
		BitTables table = TableLookup.lookup(id);
		int valueIndex = table.lastX;
		int low = table.lastY;
		int high = table.lastZ;
		int mask = BitUtil.bitMasks[high - low];
		// Shift binds tighter than &, so this is (values[valueIndex] >> low) masked by
		// bitMasks[high - low].
		return mask & BitUtil.values[valueIndex] >> low;
	}

	@Obfuscation.MemberAlias("at")
	@Obfuscation.Descriptor(descriptor = "(I)[Ldm;")
	public static Flags[] getDefaultTypes() {
		// Builds a new array on each call, so callers may alter it.
		return new Flags[]{Flags.BY_NAME, Flags.BY_LEVEL, Flags.BY_ID, Flags.UNSET, Flags.BY_FLAG};
	}

	@Obfuscation.MemberAlias("ah")
	@Obfuscation.Descriptor(descriptor = "(Ljava/lang/String;ZZI)V")
	public static void openUrl(String url, boolean trusted) {
		// Nothing happens unless trusted is true; a null activity throws NullPointerException from
		// requireNonNull before any intent is started.
		if (trusted) {
			Context context = Client.instance.activity;
			Objects.requireNonNull(context);
			context.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)));
		}
	}

}
