/*
 * Loads the raw vehicle table once per instance into rows, then filters it in memory on each
 * search call. A row matches when its type equals the given type exactly and each of the three
 * text criteria is blank or contained in the matching field.
 */
package com.selmeria.auto.data;

import android.content.Context;

import com.selmeria.auto.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Searches the vehicle-limit table (res/raw/vehicle_limits.csv: type, vehicle model, engine
 * model, maximum power, limit) for the rows of one type whose fields contain every non-empty
 * criterion, ignoring case.
 */
public class VehicleQuery {
    private final List<VehicleRecord> rows = new ArrayList<>();

    public VehicleQuery(Context context) {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                context.getResources().openRawResource(R.raw.vehicle_limits), StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // Lines that do not split into exactly five fields are skipped. split drops
                // trailing empty strings, so "a,b,c,d," gives four fields and its line is dropped
                // too.
                String[] f = line.split(",");
                if (f.length == 5) {
                    rows.add(new VehicleRecord(f[0], f[1], f[2], f[3], f[4]));
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public List<VehicleRecord> search(String vehicleModel, String engineModel, String maxPower, String type) {
        List<VehicleRecord> result = new ArrayList<>();
        for (VehicleRecord row : rows) {
            if (row.getType().equals(type) && matches(row.getVehicleModel(), vehicleModel)
                    && matches(row.getEngineModel(), engineModel) && matches(row.getMaxPower(), maxPower)) {
                result.add(row);
            }
        }
        return result;
    }

    private static boolean matches(String field, String criterion) {
        // Criteria must not be null. An empty criterion matches at once, and one made only of
        // spaces trims to empty, which every field contains. For example, the criterion " Abc"
        // matches the field "xABCd".
        return criterion.isEmpty() || field.toLowerCase(Locale.ROOT).contains(criterion.trim().toLowerCase(Locale.ROOT));
    }
}
