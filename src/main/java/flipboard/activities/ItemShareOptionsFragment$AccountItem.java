/*
 * One entry in the share grid: a type, plus the account and service that the constructors fill in.
 * A bare type is used for the built-in targets, an account with its service gives
 * account_signed_in, and a service alone gives service_not_signed_in.
 */
package flipboard.activities;

import flipboard.model.ConfigService;
import flipboard.service.Account;

class AccountItem {
    Type type;
    Account account;
    ConfigService service;

    AccountItem(Type type) {
        this.type = type;
    }

    AccountItem(Account account, ConfigService service) {
        this(Type.account_signed_in);
        this.account = account;
        this.service = service;
    }

    AccountItem(ConfigService service) {
        this(Type.service_not_signed_in);
        this.service = service;
    }

    static enum Type {
        email,
        wechat_chat,
        wechat_stream,
        other_apps,
        account_signed_in,
        service_not_signed_in
    }
}
