/*
 * Shows a dialog with two map buttons. A click builds a route URL to the coordinates passed under
 * "lat_key" and "lon_key", opens it with an ACTION_VIEW intent, and then dismisses the dialog.
 */
package ru.taltavia.faktura.jur.map;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import ru.taltavia.faktura.jur.rostfinance.R;

public class RouteFragment extends DialogFragment implements View.OnClickListener {

    @Override
    public void onClick(View v) {
        Uri routeUri;
        Intent intent;
        // Without arguments both coordinates default to 0. Example: 55.75 and 37.61 become
        // "daddr=55.75,37.61", because double concatenation always uses a dot as decimal
        // separator.
        double latitude = getArguments() == null ? 0  : getArguments().getDouble("lat_key");
        double longitude = getArguments() == null ? 0  : getArguments().getDouble("lon_key");

        int id = v.getId();
        if (id == R.id.google_maps) {
            routeUri = Uri.parse("https://maps.google.com/maps?daddr=" + latitude + "," + longitude);
            intent = new Intent(Intent.ACTION_VIEW, routeUri);
            startActivity(intent);
        } else if (id == R.id.yandex_maps) {
            routeUri = Uri.parse("https://maps.yandex.ru/?rtext=~" + latitude + "," + longitude);
            intent = new Intent(Intent.ACTION_VIEW, routeUri);
            startActivity(intent);
        }
        // The dialog is dismissed after any click, including a view that matches neither id.
        dismiss();

    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        // Inflated with no parent because the AlertDialog supplies the container when setView is
        // applied.
        View root = LayoutInflater.from(getContext()).inflate(R.layout.dialog_route, null, false);
        root.findViewById(R.id.google_maps).setOnClickListener(this);
        root.findViewById(R.id.yandex_maps).setOnClickListener(this);
        builder.setView(root);
        return builder.create();
    }
}
