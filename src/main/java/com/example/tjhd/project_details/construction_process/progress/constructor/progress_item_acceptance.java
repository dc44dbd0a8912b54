package com.example.tjhd.project_details.construction_process.progress.constructor;

/**
 * An acceptance check of a progress task (task_item's check list).
 */
public class progress_item_acceptance {
}
