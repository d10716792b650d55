/*
 * Bundles a widget's editing, key-binding and camera helpers with the handler argument arrays that
 * widget ops and listeners read. The constructor makes only the editor, the bindings and the text
 * style; cameraController and every Object[] stay null until other code sets them. launch works on
 * its own: it must run after Client.instance and its activity exist, because it reads the app's
 * files directory before it opens the cache and loads preferences.
 */
package app.scene;

/**
 * The extra state of an interactive widget (its text editor, key bindings, camera and the
 * 1436..1439 handlers). Its static launch() prepares the client's files before the loop starts.
 */
public final class Bootstrap {
   public TextEditor textEditor;
   public KeyBindings keyBindings;
   public CameraController cameraController;
   public Object[] items;
   public Object[] firstHandler;
   public Object[] secondHandler;
   public Object[] thirdHandler;
   public Object[] fourthHandler;
   // The script run when Enter submits the text (KeyHandler), the one run when the focus changes
   // (KeyHandler), and the one the change listener posts (game.WidgetTrigger); items is the one the
   // cursor listener posts (RenderJob). The code does not say which of first..fourthHandler
   // (set by widget ops 1436..1439) each of these four is, so they are not joined yet.
   public Object[] submitArgs;
   public Object[] toggleArgs;
   public Object[] values;
   // The hint colour and alignments the editor's text is drawn with (Widget2.getTextStyle).
   public TextLayoutBox textStyle;

   public Bootstrap() {
      this.textEditor = new TextEditor();
      this.keyBindings = new KeyBindings();
      this.textStyle = new TextLayoutBox();
   }

   // Points the client's data and cache directories at the app's files and opens the cache. The
   // cache folder is named by the game type, the title (when one is set) and the build label, so
   // caches of other games or builds don't mix; the preferences file lies in the files directory.
   public static void launch(String title, String label) {
      // getFilesDir is the Android app's private storage, so every path set here lies under it.
      java.io.File files = Client.instance.activity.getFilesDir();
      ScreenLayout.dataDir = files;
      LoginFields.homeDirectory = files.getPath();
      ClientState.cacheRoot = new java.io.File(files, "cache");
      // Example: root game, no title and label Live give the name game_live; with title T the name
      // is game_T_live.
      CacheConfig.current = new CacheConfig(ShadeUtil.type.root + (title != null ? "_" + title : "") + "_" + label.toLowerCase());
      try {
         CacheFiles.open(ClientState.cacheRoot, CacheConfig.current.name);
      } catch (java.io.IOException e) {
         // An IOException from opening the cache is rethrown unchecked, which stops launch before
         // the store or the preferences are touched.
         throw new RuntimeException(e);
      }
      MasterStore.store = new Chunk(255, ScreenLayout.secondaryFont, ScreenLayout.titleFont, 500000);
      // The player's preferences (volumes, display mode, remembered name) before the loop reads them.
      Mixer.settings.load();
   }
}
