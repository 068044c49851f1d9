package unnamed;

public final class MapLayer extends MessageScreen {
   /**
    * A MessageScreen built with the title, the message and a fixed true as the last argument.
    */
   public MapLayer(ScreenState owner, String title, String message, boolean flag) {
      super(owner, title, message, true);
   }
}
