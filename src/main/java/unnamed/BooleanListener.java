/*
 * Single-method callback interface that is handed one boolean value through onChanged.
 */
package unnamed;

public interface BooleanListener
{

	public abstract void onChanged(boolean flag);
}
