/*
 * Maps a backlog item's type to its detail screen and launches it through the launcher passed in.
 * ActivityJump reads code, global_id, project_id and duty from the item's params and adds only the
 * extras each screen reads. It then sets MyApplication.isEnterpriseBacklog and the enterprise ids
 * before launching. Any type outside the five handled cases returns early, so nothing is launched
 * and no MyApplication state is changed.
 */
package com.example.tjhd.fragment.backlog;

import android.app.Activity;
import android.content.Intent;

import androidx.activity.result.ActivityResultLauncher;

import com.example.application.MyApplication;
import com.example.tjhd.change_order.ChangeDetailsActivity;
import com.example.tjhd.project_details.completion_acceptance.AcceptanceRectificationDetailsActivity;
import com.example.tjhd.project_details.material_control_new.MaterialNewDetailsActivity;
import com.example.tjhd.questions_submitted.Look_question_Activity;
import com.example.utils.Utils_Json;

import org.json.JSONObject;

/**
 * Opens the screen of a backlog item's type (the same screens the message tab opens for these
 * documents) through the fragment's launcher, whose callback clears the context set here.
 * A done item (job_status "true") opens read-only, as from a message.
 */
public class BacklogJump {
    private Activity act;
    private ActivityResultLauncher<Intent> registerResult;

    public BacklogJump(Activity act, ActivityResultLauncher<Intent> registerResult) {
        this.act = act;
        this.registerResult = registerResult;
    }

    public void ActivityJump(boolean isBacklog, String type, JSONObject params, String job_status) {
        String code = Utils_Json.getStrVal(params, "code");
        String global_id = Utils_Json.getStrVal(params, "global_id");
        String project_id = Utils_Json.getStrVal(params, "project_id");
        String duty = Utils_Json.getStrVal(params, "duty");
        // Only the exact string "true" counts as done; any other status opens the editable view.
        boolean done = job_status.equals("true");

        Intent intent;
        switch (type) {
            case "完工验收":
            case "竣工验收":
                intent = new Intent(act, AcceptanceRectificationDetailsActivity.class);
                intent.putExtra("type", type);
                intent.putExtra("duty", duty);
                intent.putExtra("global_id", global_id);
                intent.putExtra("project_id", project_id);
                // The extras differ per screen: the acceptance screen takes showRight as a string,
                // and the material screen takes show_button as a boolean.
                intent.putExtra("showRight", done ? "false" : "true");
                break;
            case "变更洽商":
                intent = new Intent(act, ChangeDetailsActivity.class);
                intent.putExtra("project_id", project_id);
                intent.putExtra("global_id", global_id);
                break;
            case "材料追踪":
                intent = new Intent(act, MaterialNewDetailsActivity.class);
                intent.putExtra("show_button", !done);
                break;
            case "问题提报":
                intent = new Intent(act, Look_question_Activity.class);
                intent.putExtra("xm_id", project_id);
                break;
            default:
                // The early return comes before the MyApplication fields are set, so an unknown
                // type leaves nothing for the launcher callback to clear.
                return;
        }
        // Every launched screen receives the item's code.
        intent.putExtra("code", code);
        if (done) {
            intent.putExtra("message", "1");
        }
        // Set just before the launch, so the opened screen sees this item's backlog flag and
        // enterprise ids.
        MyApplication.isEnterpriseBacklog = isBacklog ? 1 : 0;
        MyApplication.setEnterpriseId(Utils_Json.getStrVal(params, "enterprise_id"), Utils_Json.getStrVal(params, "eid"));
        registerResult.launch(intent);
    }
}
