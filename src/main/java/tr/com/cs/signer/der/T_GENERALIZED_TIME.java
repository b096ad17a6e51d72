package tr.com.cs.signer.der;

/**
 * Time ::= CHOICE {
 *   utcTime        UTCTime,
 *   generalTime    GeneralizedTime }
 * 
 */
public class T_GENERALIZED_TIME extends T_TIME
{

	public T_GENERALIZED_TIME(byte[] value) throws Exception
	{
		// This class only supplies the GENERALIZED_TIME tag. All handling of the bytes is in
		// T_TIME.
		super(GENERALIZED_TIME, value);
	}

}
