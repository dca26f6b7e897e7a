/*
 * Turns one parameter object into one of five build actions for the agent's owner: cancel, undo,
 * save, construct or load. execute dispatches on action, blueprint and the typed getters read
 * fields with defaults, start places the origin relative to the agent, and result converts the
 * BuildManager outcome into a SkillResult. BlueprintStore keeps named blueprints between calls, so
 * a save followed later by a load with the same name rebuilds the same shape. Callers are shown
 * the schema built at class load, while execute reads the parameters itself.
 */
package com.veldazo.customsoul.skill.builtin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.veldazo.customsoul.agent.EntityAgentHandle;
import com.veldazo.customsoul.api.skill.JsonSchema;
import com.veldazo.customsoul.api.skill.Skill;
import com.veldazo.customsoul.api.skill.SkillContext;
import com.veldazo.customsoul.api.skill.SkillPermission;
import com.veldazo.customsoul.api.skill.SkillResult;
import com.veldazo.customsoul.build.BlueprintStore;
import com.veldazo.customsoul.build.BuildBlueprint;
import com.veldazo.customsoul.build.BuildManager;
import com.veldazo.customsoul.entity.AgentEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;

/**
 * SCHEMA is built once in the static initializer, and every parameters() call returns that same
 * instance.
 */
public final class BuildConstructSkill implements Skill{private static final JsonSchema SCHEMA=schema();public String id(){return "build.construct";}public String displayName(){return "AI building";}public String description(){return "Build box, tower, wall or platform from a constrained blueprint; also cancel, undo, save and load blueprints.";}public JsonSchema parameters(){return SCHEMA;}public boolean requiresWorldMutation(){return true;}public SkillPermission requiredPermission(){return SkillPermission.OWNER;}
 /**
  * No action runs unless the owner is an online ServerPlayer and the agent is an
  * EntityAgentHandle; action defaults to construct. For construct, a non-blank saveAs also stores
  * the blueprint before building. For save without saveAs, the blueprint is stored under its own
  * name. Any exception becomes a failure whose code is the exception message, so an unknown load
  * name yields BLUEPRINT_NOT_FOUND and an exception without a message yields INVALID_BLUEPRINT.
  */
 public SkillResult execute(SkillContext context,JsonObject params){if(!(context.owner() instanceof ServerPlayer owner)||!(context.agent() instanceof EntityAgentHandle handle))return SkillResult.failure("PLAYER_REQUIRED","Building needs an online owner and a loaded agent");String action=string(params,"action","construct");try{return switch(action){case "cancel"->result(BuildManager.get().cancel(owner.m_20148_()));case "undo"->result(BuildManager.get().undo(owner.m_20194_(),owner.m_20148_()));case "save","construct"->{BuildBlueprint blueprint=blueprint(params);String saveAs=string(params,"saveAs","");if(action.equals("save")||!saveAs.isBlank())BlueprintStore.save(saveAs.isBlank()?blueprint.name():saveAs,blueprint); yield action.equals("save")?SkillResult.success("Blueprint saved"):start(owner,handle.entity(),blueprint);}case "load"->{String name=string(params,"blueprintName","");BuildBlueprint blueprint=BlueprintStore.load(name).orElseThrow(()->new IllegalArgumentException("BLUEPRINT_NOT_FOUND"));yield start(owner,handle.entity(),blueprint);}default->SkillResult.failure("INVALID_ACTION","Unsupported build action");};}catch(Exception exception){String code=exception.getMessage()==null?"INVALID_BLUEPRINT":exception.getMessage();return SkillResult.failure(code,BuildManager.neutral(code,0));}}
 /**
  * The origin is the agent's block position moved 3 blocks along the direction taken from the
  * owner, so the build starts a short step from the agent rather than on its block.
  */
 private static SkillResult start(ServerPlayer owner,AgentEntity agent,BuildBlueprint blueprint){BlockPos origin=agent.m_20183_().m_5484_(owner.m_6350_(),3);return result(BuildManager.get().start(owner,origin,blueprint));}
 /**
  * The error code is attached only on failure, and a successful start carries an empty code.
  * blockCount is copied in both cases.
  */
 private static SkillResult result(BuildManager.StartResult result){JsonObject data=new JsonObject();data.addProperty("blockCount",result.blockCount());return new SkillResult(result.success(),result.neutralMessage(),data,result.success()?"":result.code());}
 /**
  * Missing fields fall back to a hollow box of oak planks named AI Build, 5 wide, 4 high and 5
  * deep.
  */
 private static BuildBlueprint blueprint(JsonObject params){return new BuildBlueprint(string(params,"name","AI Build"),string(params,"shape","box"),integer(params,"width",5),integer(params,"height",4),integer(params,"depth",5),string(params,"block","minecraft:oak_planks"),bool(params,"hollow",true));}
 /**
  * A value of the wrong type, such as an object where a string is expected, makes the getter
  * throw, and the fallback is returned instead of an error.
  */
 private static String string(JsonObject params,String key,String fallback){try{return params!=null&&params.has(key)?params.get(key).getAsString():fallback;}catch(Exception ignored){return fallback;}}
 /**
  * For example, a width given as the string wide gives 5. No range is applied here; the 1 to 48
  * bounds appear only in the schema.
  */
 private static int integer(JsonObject params,String key,int fallback){try{return params!=null&&params.has(key)?params.get(key).getAsInt():fallback;}catch(Exception ignored){return fallback;}}
 private static boolean bool(JsonObject params,String key,boolean fallback){try{return params!=null&&params.has(key)?params.get(key).getAsBoolean():fallback;}catch(Exception ignored){return fallback;}}
 /**
  * Only action is listed as required, and the three sizes are declared as integers from 1 to 48.
  */
 private static JsonSchema schema(){JsonObject root=new JsonObject();root.addProperty("type","object");JsonObject props=new JsonObject();props.add("action",enumProp("construct","cancel","undo","save","load"));props.add("shape",enumProp("box","tower","wall","platform"));props.add("name",stringProp());props.add("block",stringProp());props.add("blueprintName",stringProp());props.add("saveAs",stringProp());for(String key:new String[]{"width","height","depth"}){JsonObject size=new JsonObject();size.addProperty("type","integer");size.addProperty("minimum",1);size.addProperty("maximum",48);props.add(key,size);}JsonObject hollow=new JsonObject();hollow.addProperty("type","boolean");props.add("hollow",hollow);root.add("properties",props);JsonArray required=new JsonArray();required.add("action");root.add("required",required);return new JsonSchema(root);}
 private static JsonObject enumProp(String... values){JsonObject property=stringProp();JsonArray options=new JsonArray();for(String value:values)options.add(value);property.add("enum",options);return property;}
 private static JsonObject stringProp(){JsonObject property=new JsonObject();property.addProperty("type","string");return property;}
}
