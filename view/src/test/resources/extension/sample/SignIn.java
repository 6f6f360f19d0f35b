package sample;

import com.aries.extension.data.TransactionData;
import com.aries.extension.handler.LoginHandler;
import com.aries.extension.handler.TransactionHandler;
import com.aries.extension.util.LogUtil;
import com.aries.extension.util.PropertyUtil;
import com.draredor.view.adapter.model.JenniferUser;

/** A user's extension jar, compiled by ViewServerIT: signs in any id given the password of its "password" property. */
public class SignIn implements LoginHandler, TransactionHandler {
	public JenniferUser preHandle(String id, String password) {
		if (!password.equals(PropertyUtil.getValue("signin", "password"))) {
			return null;
		}
		JenniferUser user = new JenniferUser();
		user.setName("Signed in by " + id);
		return user;
	}

	public String redirect(String id, String password) {
		return null;
	}

	public void on(TransactionData[] transactions) {
		LogUtil.info("SignIn received " + transactions.length + " transactions");
	}
}
