package tr.com.cs.signer.swing.tree;

/**
 * Dugum komut adlari. A C_MenuItem carries NODE.X.toString() as its name, and each node's process
 * compares the command with it.
 */
public interface I_NodeNames {

	enum NODE {
		ADDCARD, LOGINCARD, LOGOUTCARD, REMCARD,
		SAVECERT, SAVECRL, SAVEOCSP,
		SIGN, SIGNSERIAL, VERIFY,
		TOEST, TOESC, TOESXTYPE1, TOESXTYPE2, TOESXLONG, TOARCHIVE
	}
}
