/*
 * Level progress for a user. The id is the level number, experience is the progress inside the
 * level, and goal is the threshold for the next level. addExperience adds points and, once the
 * goal is reached, moves up one level and carries the surplus over.
 */
package com.ixbevio.models.children;

import com.ixbevio.models.parents.BaseModel;
import com.ixbevio.utils.LangUtils;

/**
 * Fields:
 * - experience
 * - goal
 */
public class Level extends BaseModel {

    /**
     * Shared static instances that can still be changed through their setters and addExperience;
     * EMPTY has id 0 and ONE has id 1.
     */
    public static final Level EMPTY = new Level();
    public static final Level ONE = new Level(1L);

    private String title;
    public String getTitle() {
        return title;
    }
    public void setTitle(String title) {
        this.title = title;
    }

    private String description;
    public String getDescription() {
        return description;
    }
    public void setDescription(String description) {
        this.description = description;
    }

    private Long experience;
    public Long getExperience() {
        return experience != null ? experience : 0L;
    }
    public void setExperience(Long experience) {
        this.experience = experience;
    }

    private Long goal;
    public Long getGoal() {
        return goal;
    }
    public void setGoal(Long goal) {
        this.goal = goal;
    }

    public Level() {
        this(0L);
    }

    /**
     * The starting goal is always fibonacci(1) * 100, whatever id is passed; the goal is
     * recomputed from the id only when a level-up happens.
     */
    public Level(Long id) {
        this.id = id;
        this.experience = 0L;
        this.goal = LangUtils.fibonacci(1L) * 100L;
    }

    /**
     * Below the goal, the sum is stored and false is returned. Otherwise the id goes up by one,
     * the goal becomes fibonacci(newId) * 100, and the surplus is kept as experience. Only one
     * level is gained per call, even if the surplus is bigger than the new goal. Example: goal
     * 100, experience 80, adding 50 gives 130, so the level becomes id + 1 with 30 experience. The
     * goal must be non-null because the comparison unboxes it.
     */
    public boolean addExperience(long exp) {
        Long goal = getGoal();
        Long experience = getExperience() + exp;
        Long id = this.id;
        if (experience < goal) {
            setExperience(experience);
            return false;
        } else {
            Long newId = id.longValue() + 1;
            setGoal(LangUtils.fibonacci(newId.intValue()) * 100L);
            setExperience(experience - goal);
            setId(newId);
            return true;
        }
    }

    @Override
    public String toString() {
        return id.toString();
    }

}
