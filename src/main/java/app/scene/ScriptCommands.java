/*
 * Runs script opcodes 3600-3657, except 3610, on the friend list, the ignore list and the list
 * held in HttpResponse.defaultCache. Int operands pop from SceneLoader.indexBuffer via
 * WidgetCache.stackPointer, and strings pop from SceneLoader.labelTable via ViewState.cameraX.
 * Results are pushed back onto the same stacks. Some opcodes write a request through
 * HttpRequestHandler.newRequest and enqueue it on ClientState2.connection, while others set
 * comparators and sort. The method returns 1 when it handled the opcode and 2 otherwise.
 */
package app.scene;

import java.util.Objects;

@Obfuscation.MemberAlias("ny")
public final class ScriptCommands {

	@Obfuscation.MemberAlias("at")
	@Obfuscation.Descriptor(descriptor = "Lnh;")
	public static HuffmanDecoder commandSink;

	/**
	 * A push writes stack[++pointer - 1] and a pop reads stack[--pointer], so the pointer marks
	 * the next free slot. A branch that pops or pushes a different count shifts every later
	 * operand.
	 */
	@Obfuscation.MemberAlias("bi")
	@Obfuscation.Descriptor(descriptor = "(ILdt;ZI)I")
	public static int runCommand(int opcode) {
		// listType 0 and 1 yield -2 and -1, and any other listType yields the real friend count,
		// for example 12.
		if (opcode == 3600) {
			int friendListType = ArrayUtils.socialState.listType;
			if (friendListType == 0) {
				SceneLoader.indexBuffer[++WidgetCache.stackPointer - 1] = -2;
			} else if (friendListType == 1) {
				SceneLoader.indexBuffer[++WidgetCache.stackPointer - 1] = -1;
			} else {
				SceneLoader.indexBuffer[++WidgetCache.stackPointer - 1] = ArrayUtils.socialState.friends.size;
			}
			return 1;
		}

		if (opcode == 3601) {
			// Always pushes two strings, the name and the previous name. Both are empty when the
			// state is not loaded or the index is outside 0..size-1, and a null name alone gives
			// an empty first string.
			int index = SceneLoader.indexBuffer[--WidgetCache.stackPointer];
			SocialState socialState = ArrayUtils.socialState;
			if (socialState.isLoaded() && index >= 0 && index < socialState.friends.size) {
				BaseCommand entry = socialState.friends.getNode(index);
				SceneLoader.labelTable[++ViewState.cameraX - 1] = entry.username == null ? "" : entry.username.text;
				SceneLoader.labelTable[++ViewState.cameraX - 1] = entry.previousUsername != null ? entry.previousUsername.text : "";
				return 1;
			}
			SceneLoader.labelTable[++ViewState.cameraX - 1] = "";
			SceneLoader.labelTable[++ViewState.cameraX - 1] = "";
			return 1;
		}
		// 3602 and 3603 share this bounds check and push 0 when it fails.
		if (opcode == 3602) {
			int index = SceneLoader.indexBuffer[--WidgetCache.stackPointer];
			SocialState socialState = ArrayUtils.socialState;
			if (socialState.isLoaded() && index >= 0 && index < ArrayUtils.socialState.friends.size) {
				SceneLoader.indexBuffer[++WidgetCache.stackPointer - 1] = ((BaseNode) socialState.friends.getNode(index)).world;
			} else {
				SceneLoader.indexBuffer[++WidgetCache.stackPointer - 1] = 0;
			}
			return 1;
		}
		if (opcode == 3603) {
			int index = SceneLoader.indexBuffer[--WidgetCache.stackPointer];
			SocialState socialState = ArrayUtils.socialState;
			if (socialState.isLoaded() && index >= 0 && index < ArrayUtils.socialState.friends.size) {
				SceneLoader.indexBuffer[++WidgetCache.stackPointer - 1] = ((BaseNode) socialState.friends.getNode(index)).rank;
			} else {
				SceneLoader.indexBuffer[++WidgetCache.stackPointer - 1] = 0;
			}
			return 1;
		}
		if (opcode == 3604) {
			// The string and the int come from separate stacks, so each is popped from its own
			// pointer.
			String rank = SceneLoader.labelTable[--ViewState.cameraX];
			int world = SceneLoader.indexBuffer[--WidgetCache.stackPointer];
			SocialState socialState = ArrayUtils.socialState;
			TagKind type = TagKind.TAG_11;
			ConnectionHandler connection = ClientState2.connection;
			TileInteraction request = HttpRequestHandler.newRequest(type, connection.buffer);
			// The size counts the rank's characters plus the string terminator and the 4-byte int
			// written after it.
			request.sprite.writeByte(1 + 4 + rank.length());
			request.sprite.writeString(rank);
			request.sprite.writeInt(world);
			connection.enqueue(request);
			return 1;
		}
		if (opcode == 3605) {
			String name = SceneLoader.labelTable[--ViewState.cameraX];
			SocialState socialState = ArrayUtils.socialState;
			Objects.requireNonNull(socialState);
			// A null name or an invalid username does nothing and shows no notice.
			if (name != null) {
				Username username = new Username(name, socialState.nameFormat);
				if (username.isValid()) {
					int capacity = socialState.friends.capacity;
					int size = socialState.friends.size;
					// The list is full when size reaches capacity, or at 200 when memberStatus is
					// not 1. For example, size 200 with memberStatus 0 shows the notice.
					if (capacity == size || size >= 200 && ClientState2.memberStatus != 1) {
						ChatNotices.show("Your friend list is full. Max of 200 for free users, and 400 for members");
					} else if (CombatLevels.localPlayer.location.equals(username)) {
						ChatNotices.show("You can't add yourself to your own friend list");
					} else if (socialState.containsFriend(username)) {
						ChatNotices.show(name + " is already on your friend list");
					} else if (socialState.containsIgnore(username)) {
						ChatNotices.show("Please remove " + name + " from your ignore list first");
					} else {
						TagKind type = TagKind.TAG_4; // id not named by the code: an otherwise unused byte-sized tag
						ConnectionHandler connection = ClientState2.connection;
						TileInteraction request = HttpRequestHandler.newRequest(type, connection.buffer);
						// The length byte counts the name plus its terminator, so "Bob" writes 4.
						request.sprite.writeByte(1 + name.length());
						request.sprite.writeString(name);
						connection.enqueue(request);
					}
				}
			}
			return 1;
		}
		if (opcode == 3606) {
			String name = SceneLoader.labelTable[--ViewState.cameraX];
			// 3606-3608 hand the popped name straight to socialState without any check here.
			ArrayUtils.socialState.removeFriend(name);
			return 1;
		}
		if (opcode == 3607) {
			String name = SceneLoader.labelTable[--ViewState.cameraX];
			ArrayUtils.socialState.addIgnore(name);
			return 1;
		}
		if (opcode == 3608) {
			String name = SceneLoader.labelTable[--ViewState.cameraX];
			ArrayUtils.socialState.updateEntry(name, true);
			return 1;
		}
		if (opcode == 3609) {
			// Unlike 3605, this strips a prefix first and formats the name with Flags.serializer
			// rather than socialState.nameFormat.
			String name = NamePrefixFilter.stripPrefix(SceneLoader.labelTable[--ViewState.cameraX]);
			Username username = new Username(name, Flags.serializer);
			boolean friended = ArrayUtils.socialState.containsFriend(username);
			SceneLoader.indexBuffer[++WidgetCache.stackPointer - 1] = friended ? 1 : 0;
			return 1;
		}
		// 3611-3618 read HttpResponse.defaultCache and fall back to an empty string or 0 when it
		// is null.
		if (opcode == 3611) {
			if (HttpResponse.defaultCache != null) {
				SceneLoader.labelTable[++ViewState.cameraX - 1] = HttpResponse.defaultCache.name;
			} else {
				SceneLoader.labelTable[++ViewState.cameraX - 1] = "";
			}
			return 1;
		}

		if (opcode == 3612) {
			if (HttpResponse.defaultCache != null) {
				SceneLoader.indexBuffer[++WidgetCache.stackPointer - 1] = HttpResponse.defaultCache.size;
			} else {
				SceneLoader.indexBuffer[++WidgetCache.stackPointer - 1] = 0;
			}
			return 1;
		}
		if (opcode == 3613) {
			int row = SceneLoader.indexBuffer[--WidgetCache.stackPointer];
			// Only row < size is tested here, so callers pass a non-negative row.
			if (HttpResponse.defaultCache != null && row < HttpResponse.defaultCache.size) {
				SceneLoader.labelTable[++ViewState.cameraX - 1] = HttpResponse.defaultCache.getNode(row).username.text;
			} else {
				SceneLoader.labelTable[++ViewState.cameraX - 1] = "";
			}

			return 1;
		}
		if (opcode == 3614) {
			int row = SceneLoader.indexBuffer[--WidgetCache.stackPointer];
			if (HttpResponse.defaultCache != null && row < HttpResponse.defaultCache.size) {
				SceneLoader.indexBuffer[++WidgetCache.stackPointer - 1] = ((BaseNode) HttpResponse.defaultCache.getNode(row)).world;
			} else {
				SceneLoader.indexBuffer[++WidgetCache.stackPointer - 1] = 0;
			}

			return 1;
		}
		if (opcode == 3615) {
			final int row = SceneLoader.indexBuffer[--WidgetCache.stackPointer];
			if (HttpResponse.defaultCache != null && row < HttpResponse.defaultCache.size) {
				SceneLoader.indexBuffer[++WidgetCache.stackPointer - 1] = ((BaseNode) HttpResponse.defaultCache.getNode(row)).rank;
			} else {
				SceneLoader.indexBuffer[++WidgetCache.stackPointer - 1] = 0;
			}

			return 1;
		}
		if (opcode == 3616) {
			SceneLoader.indexBuffer[++WidgetCache.stackPointer - 1] = HttpResponse.defaultCache != null ? (int) HttpResponse.defaultCache.kind : 0;
			return 1;
		}
		if (opcode == 3617) {
			String userName = SceneLoader.labelTable[--ViewState.cameraX];
			Archive params = SharedResources.sharedConfig;
			// The name is popped even when no defaultCache exists, which keeps the stack balanced.
			if (HttpResponse.defaultCache != null) {
				TagKind type = TagKind.TAG_8; // id not named by the code: an otherwise unused byte-sized tag
				ConnectionHandler connection = ClientState2.connection;
				TileInteraction request = HttpRequestHandler.newRequest(type, connection.buffer);
				request.sprite.writeByte(1 + userName.length());
				request.sprite.writeString(userName);
				connection.enqueue(request);
			}

			return 1;
		}
		if (opcode == 3618) {
			SceneLoader.indexBuffer[++WidgetCache.stackPointer - 1] = HttpResponse.defaultCache != null ? HttpResponse.defaultCache.selectedId : 0;
			return 1;
		}
		if (opcode == 3619) {
			String leaguesStr = SceneLoader.labelTable[--ViewState.cameraX];
			// An empty string sends nothing, but it has still been popped.
			if (!leaguesStr.equals("")) {
				TagKind type = TagKind.TAG_10; // id not named by the code: an otherwise unused byte-sized tag
				ConnectionHandler connection = ClientState2.connection;
				TileInteraction request = HttpRequestHandler.newRequest(type, connection.buffer);
				request.sprite.writeByte(1 + leaguesStr.length());
				request.sprite.writeString(leaguesStr);
				connection.enqueue(request);
			}

			return 1;
		}
		if (opcode == 3620) {
			MessageLog.clear();
			return 1;
		}
		if (opcode == 3621) {
			// Pushes -1 until the social state is loaded.
			if (!ArrayUtils.socialState.isLoaded()) {
				SceneLoader.indexBuffer[++WidgetCache.stackPointer - 1] = -1;
			} else {
				SceneLoader.indexBuffer[++WidgetCache.stackPointer - 1] = ArrayUtils.socialState.ignores.size;
			}

			return 1;
		}
		if (opcode == 3622) {
			int row = SceneLoader.indexBuffer[--WidgetCache.stackPointer];
			// Unlike the defaultCache opcodes, both bounds are checked here, and failure pushes
			// two empty strings.
			if (!ArrayUtils.socialState.isLoaded() || row < 0 || row >= ArrayUtils.socialState.ignores.size) {
				SceneLoader.labelTable[++ViewState.cameraX - 1] = "";
				SceneLoader.labelTable[++ViewState.cameraX - 1] = "";
			} else {
				SlotSortKey entry = (SlotSortKey) ArrayUtils.socialState.ignores.getNode(row);
				SceneLoader.labelTable[++ViewState.cameraX - 1] = entry.getKey();
				SceneLoader.labelTable[++ViewState.cameraX - 1] = entry.getValue();
			}

			return 1;
		}
		if (opcode == 3623) {
			String wanted = NamePrefixFilter.stripPrefix(SceneLoader.labelTable[--ViewState.cameraX]);
			Username name = new Username(wanted, Flags.serializer);
			SceneLoader.indexBuffer[++WidgetCache.stackPointer - 1] = ArrayUtils.socialState.containsIgnore(name) ? 1 : 0;
			return 1;
		}
		if (opcode == 3624) {
			int row = SceneLoader.indexBuffer[--WidgetCache.stackPointer];
			// Pushes 1 only when the row's username equals the local player's location field.
			if (HttpResponse.defaultCache != null && row < HttpResponse.defaultCache.size && HttpResponse.defaultCache.getNode(row).username.equals(CombatLevels.localPlayer.location)) {
				SceneLoader.indexBuffer[++WidgetCache.stackPointer - 1] = 1;
			} else {
				SceneLoader.indexBuffer[++WidgetCache.stackPointer - 1] = 0;
			}

			return 1;
		}
		if (opcode == 3625) {
			SceneLoader.labelTable[++ViewState.cameraX - 1] = HttpResponse.defaultCache != null && HttpResponse.defaultCache.title != null ? HttpResponse.defaultCache.title : "";
			return 1;
		}
		if (opcode == 3626) {
			int locationIndex = SceneLoader.indexBuffer[--WidgetCache.stackPointer];
			// The node is cast to LocationState, which throws if it is of another type.
			if (HttpResponse.defaultCache != null && locationIndex < HttpResponse.defaultCache.size && ((LocationState) HttpResponse.defaultCache.getNode(locationIndex)).isPrimary()) {
				SceneLoader.indexBuffer[++WidgetCache.stackPointer - 1] = 1;
			} else {
				SceneLoader.indexBuffer[++WidgetCache.stackPointer - 1] = 0;
			}

			return 1;
		}
		if (opcode == 3627) {
			int locationIndex = SceneLoader.indexBuffer[--WidgetCache.stackPointer];
			if (HttpResponse.defaultCache != null && locationIndex < HttpResponse.defaultCache.size && ((LocationState) HttpResponse.defaultCache.getNode(locationIndex)).isSecondary()) {
				SceneLoader.indexBuffer[++WidgetCache.stackPointer - 1] = 1;
			} else {
				SceneLoader.indexBuffer[++WidgetCache.stackPointer - 1] = 0;
			}

			return 1;
		}
		if (opcode == 3628) {
			// 3629-3638 each pop an ascending flag and pass a comparator to addComparator, and
			// 3639 sorts the list.
			ArrayUtils.socialState.friends.comparator = null;
			return 1;
		}
		if (opcode == 3629) {
			// Only exactly 1 counts as ascending, so 0, 2 or -1 all give false.
			boolean ascending = SceneLoader.indexBuffer[--WidgetCache.stackPointer] == 1;
			ArrayUtils.socialState.friends.addComparator(new NameSortComparator(ascending));
			return 1;
		}
		if (opcode == 3630) {
			boolean ascending = SceneLoader.indexBuffer[--WidgetCache.stackPointer] == 1;
			ArrayUtils.socialState.friends.addComparator(new SortOrderComparator(ascending));
			return 1;
		}
		if (opcode == 3631) {
			boolean ascending = SceneLoader.indexBuffer[--WidgetCache.stackPointer] == 1;
			ArrayUtils.socialState.friends.addComparator(new RankSortComparator(ascending));
			return 1;
		}
		if (opcode == 3632) {
			boolean ascending = SceneLoader.indexBuffer[--WidgetCache.stackPointer] == 1;
			ArrayUtils.socialState.friends.addComparator(new FieldComparator(ascending));
			return 1;
		}
		if (opcode == 3633) {
			boolean ascending = SceneLoader.indexBuffer[--WidgetCache.stackPointer] == 1;
			ArrayUtils.socialState.friends.addComparator(new ScriptOrderComparator(ascending));
			return 1;
		}
		if (opcode == 3634) {
			boolean ascending = SceneLoader.indexBuffer[--WidgetCache.stackPointer] == 1;
			ArrayUtils.socialState.friends.addComparator(new LevelSortComparator(ascending));
			return 1;
		}
		if (opcode == 3635) {
			boolean ascending = SceneLoader.indexBuffer[--WidgetCache.stackPointer] == 1;
			ArrayUtils.socialState.friends.addComparator(new NamePrefixFilter(ascending));
			return 1;
		}
		if (opcode == 3636) {
			boolean ascending = SceneLoader.indexBuffer[--WidgetCache.stackPointer] == 1;
			ArrayUtils.socialState.friends.addComparator(new ReverseSortComparator(ascending));
			return 1;
		}
		if (opcode == 3637) {
			boolean ascending = SceneLoader.indexBuffer[--WidgetCache.stackPointer] == 1;
			ArrayUtils.socialState.friends.addComparator(new SortComparator(ascending));
			return 1;
		}
		if (opcode == 3638) {
			boolean ascending = SceneLoader.indexBuffer[--WidgetCache.stackPointer] == 1;
			ArrayUtils.socialState.friends.addComparator(new ResultComparator(ascending));
			return 1;
		}
		if (opcode == 3639) {
			ArrayUtils.socialState.friends.sort();
			return 1;
		}
		if (opcode == 3640) {
			// The ignore list only offers the name and sort-order comparators (3641, 3642) and
			// sorting (3643).
			ArrayUtils.socialState.ignores.comparator = null;
			return 1;
		}
		if (opcode == 3641) {
			boolean ascending = SceneLoader.indexBuffer[--WidgetCache.stackPointer] == 1;
			ArrayUtils.socialState.ignores.addComparator(new NameSortComparator(ascending));
			return 1;
		}
		if (opcode == 3642) {
			boolean ascending = SceneLoader.indexBuffer[--WidgetCache.stackPointer] == 1;
			ArrayUtils.socialState.ignores.addComparator(new SortOrderComparator(ascending));
			return 1;
		}
		if (opcode == 3643) {
			ArrayUtils.socialState.ignores.sort();
			return 1;
		}
		if (opcode == 3644) {
			if (HttpResponse.defaultCache != null) {
				HttpResponse.defaultCache.comparator = null;
			}

			return 1;
		}
		if (opcode == 3645) {
			// The flag is popped before the null check, so the stack stays balanced when no
			// defaultCache exists.
			boolean ascending = SceneLoader.indexBuffer[--WidgetCache.stackPointer] == 1;
			if (HttpResponse.defaultCache != null) {
				HttpResponse.defaultCache.addComparator(new NameSortComparator(ascending));
			}

			return 1;
		}
		if (opcode == 3646) {
			boolean ascending = SceneLoader.indexBuffer[--WidgetCache.stackPointer] == 1;
			if (HttpResponse.defaultCache != null) {
				HttpResponse.defaultCache.addComparator(new SortOrderComparator(ascending));
			}

			return 1;
		}
		if (opcode == 3647) {
			boolean ascending = SceneLoader.indexBuffer[--WidgetCache.stackPointer] == 1;
			if (HttpResponse.defaultCache != null) {
				HttpResponse.defaultCache.addComparator(new RankSortComparator(ascending));
			}

			return 1;
		}
		if (opcode == 3648) {
			boolean ascending = SceneLoader.indexBuffer[--WidgetCache.stackPointer] == 1;
			if (HttpResponse.defaultCache != null) {
				HttpResponse.defaultCache.addComparator(new FieldComparator(ascending));
			}

			return 1;
		}
		if (opcode == 3649) {
			boolean ascending = SceneLoader.indexBuffer[--WidgetCache.stackPointer] == 1;
			if (HttpResponse.defaultCache != null) {
				HttpResponse.defaultCache.addComparator(new ScriptOrderComparator(ascending));
			}

			return 1;
		}
		if (opcode == 3650) {
			boolean ascending = SceneLoader.indexBuffer[--WidgetCache.stackPointer] == 1;
			if (HttpResponse.defaultCache != null) {
				HttpResponse.defaultCache.addComparator(new LevelSortComparator(ascending));
			}

			return 1;
		}
		if (opcode == 3651) {
			boolean ascending = SceneLoader.indexBuffer[--WidgetCache.stackPointer] == 1;
			if (HttpResponse.defaultCache != null) {
				HttpResponse.defaultCache.addComparator(new NamePrefixFilter(ascending));
			}

			return 1;
		}
		if (opcode == 3652) {
			boolean ascending = SceneLoader.indexBuffer[--WidgetCache.stackPointer] == 1;
			if (HttpResponse.defaultCache != null) {
				HttpResponse.defaultCache.addComparator(new ReverseSortComparator(ascending));
			}

			return 1;
		}
		if (opcode == 3653) {
			boolean ascending = SceneLoader.indexBuffer[--WidgetCache.stackPointer] == 1;
			if (HttpResponse.defaultCache != null) {
				HttpResponse.defaultCache.addComparator(new SortComparator(ascending));
			}

			return 1;
		}
		if (opcode == 3654) {
			boolean ascending = SceneLoader.indexBuffer[--WidgetCache.stackPointer] == 1;
			if (HttpResponse.defaultCache != null) {
				HttpResponse.defaultCache.addComparator(new ResultComparator(ascending));
			}

			return 1;
		}
		if (opcode == 3655) {
			if (HttpResponse.defaultCache != null) {
				HttpResponse.defaultCache.sort();
			}

			return 1;
		}
		if (opcode == 3656) {
			boolean ascending = SceneLoader.indexBuffer[--WidgetCache.stackPointer] == 1;
			// 3656 and 3657 add group ordering to the friend list and the defaultCache, after the
			// other ranges.
			ArrayUtils.socialState.friends.addComparator(new GroupOrderComparator(ascending));
			return 1;
		}
		if (opcode == 3657) {
			boolean ascending = SceneLoader.indexBuffer[--WidgetCache.stackPointer] == 1;
			if (HttpResponse.defaultCache != null) {
				HttpResponse.defaultCache.addComparator(new GroupOrderComparator(ascending));
			}

			return 1;
		}
		// 2 signals that this method does not handle the opcode.
		return 2;
	}
}
