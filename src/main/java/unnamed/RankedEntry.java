package unnamed;

/**
 * PairEntry plus a rank; extra and name are set on inherited fields.
 */
public final class RankedEntry extends PairEntry
{

	public int rank;

	public RankedEntry(int id, int rnk, int value, int extra, String name)
	{
		super(id, value);
		rank = rnk;
		this.extra = extra;
		this.detail = name;
	}
}
