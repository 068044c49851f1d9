package unnamed;

/**
 * PairEntry plus a rank; extra and detail are set on inherited fields.
 */
public final class RankedEntry extends PairEntry
{

	public int rank;

	public RankedEntry(int id, int rank, int value, int extra, String detail)
	{
		super(id, value);
		this.rank = rank;
		this.extra = extra;
		this.detail = detail;
	}
}
