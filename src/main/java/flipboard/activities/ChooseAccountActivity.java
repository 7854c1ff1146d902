package flipboard.activities;

import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import flipboard.app.R;
import flipboard.model.ConfigService;
import flipboard.service.Account;
import flipboard.util.ShareHelper;

/**
 * Picks the account a post is written with: every service that can post, the ones the user is
 * signed in to with the account name. A service without an account is signed in to first. The
 * result carries the service id ("flipboard.extra.selectedAccount"); the share targets given in
 * the intent go back with it when the same account is picked again.
 */
public class ChooseAccountActivity extends TextListActivity {
    static final int REQUEST_LOGIN = 1;

    private final List<ConfigService> services = new ArrayList<>();
    /** The service being signed in to from this screen. */
    private ConfigService loginService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setGenericContentView(getString(R.string.compose_tap_to_choose_account));
        addList(null);
        refresh();
    }

    @Override
    final void onRowClicked(int position) {
        choose(services.get(position));
    }

    final void refresh() {
        services.clear();
        adapter.clear();
        for (ConfigService service : flipboardManager.getConfigServices()) {
            if (!service.canCompose) {
                continue;
            }
            services.add(service);
            Account account = flipboardManager.user.getAccountForService(service.id);
            String accountName = account != null ? account.getName() : null;
            adapter.add(accountName != null ? service.getName() + ": " + accountName : service.getName());
        }
    }

    final void choose(ConfigService service) {
        if (flipboardManager.user.getAccountForService(service.id) == null) {
            Intent intent = new Intent(this, ServiceLoginActivity.class);
            intent.putExtra("service", service.id);
            intent.putExtra("viewSectionAfterSuccess", false);
            loginService = service;
            startActivityForResult(intent, REQUEST_LOGIN);
            return;
        }
        Intent result = new Intent();
        result.putExtra("flipboard.extra.selectedAccount", service.id);
        if (service.id.equals(getIntent().getStringExtra("flipboard.extra.selectedAccount"))) {
            ShareHelper.putShareTargets(result, ShareHelper.getShareTargets(getIntent()));
        }
        setResult(RESULT_OK, result);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_LOGIN) {
            refresh();
            // A successful sign-in picks the account it added.
            if (resultCode == RESULT_OK && loginService != null && flipboardManager.user.getAccountForService(loginService.id) != null) {
                choose(loginService);
            }
        }
    }

    @Override
    public String getScreenName() {
        return "choose_account";
    }
}
