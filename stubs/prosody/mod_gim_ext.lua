-- Stand-in for the chat service's own server extensions that the GIM client uses (test server
-- only). Written from the client's code (StatusQuery, PresenceManager, SharedStatusHandler,
-- UserSettings, Presenter, NoSaveSettingQuery, ContactManager, RosterManager, RosterItem,
-- XmppStreamReader); it serves only what the client sends and reads:
--   * shared status  (<query xmlns='P:shared-status' version='2'>): get answers the stored state;
--     set stores status text, show (default|dnd), the status lists and the invisible flag per
--     user, answers, pushes the new state to the user's resources and re-broadcasts the user's
--     presence. Contacts see the state in the user's presence: dnd -> <show>dnd</show> plus the
--     status text; invisible -> unavailable.
--   * roster flag    (gr:t on roster items, gr = P:roster): B (blocked), H (hidden), P (normal),
--     taken from the client's roster sets, kept per item and put on the items of every roster
--     result and push (P when none is stored).
--   * user settings  (<usersetting xmlns='P:setting'/> get): answered with the user's display
--     name (option gim_display_names, else the user name with a capital letter).
--   * no-save        (<query xmlns='P:nosave'/> get): answered with an empty query.
-- P is the client's namespace prefix, given by the option gim_ns_prefix (server.sh reads it from
-- the client's StatusQuery.java).
-- Output respects the client's tokenizer: no whitespace inside tags, self-closing elements for
-- the attribute-only usersetting children, the show attribute on every status-list, ASCII data.

local st = require "util.stanza";
local jid_split = require "util.jid".split;
local jid_bare = require "util.jid".bare;
local jid_prep = require "util.jid".prep;
local filters = require "util.filters";
local new_id = require "util.id".short;

local prefix = module:get_option_string("gim_ns_prefix");
if not prefix then
	module:log("error", "gim_ns_prefix is not set; the extensions are off");
	return;
end
local xmlns_status = prefix..":shared-status";
local xmlns_roster_ext = prefix..":roster";
local xmlns_setting = prefix..":setting";
local xmlns_nosave = prefix..":nosave";
local display_names = module:get_option("gim_display_names", {});

local host = module.host;
local status_store = module:open_store("gim_shared_status");
local flag_store = module:open_store("gim_roster_flags");
local status_cache = {};

-- ---------------------------------------------------------------- shared status

local function get_status(username)
	local state = status_cache[username];
	if not state then
		state = status_store:get(username) or {};
		state.show = state.show or "default";
		state.default_list = state.default_list or {};
		state.dnd_list = state.dnd_list or {};
		status_cache[username] = state;
	end
	return state;
end

local function status_query(state)
	local q = st.stanza("query", { xmlns = xmlns_status, version = "2" });
	if state.status and state.status ~= "" then
		q:text_tag("status", state.status);
	else
		q:tag("status"):up();
	end
	q:text_tag("show", state.show);
	q:tag("status-list", { show = "default" });
	for _, s in ipairs(state.default_list) do q:text_tag("status", s); end
	q:up();
	q:tag("status-list", { show = "dnd" });
	for _, s in ipairs(state.dnd_list) do q:text_tag("status", s); end
	q:up();
	q:tag("invisible", { value = state.invisible and "true" or "false" }):up();
	return q;
end

local function user_sessions(username)
	local user = prosody.bare_sessions[username.."@"..host];
	return user and user.sessions or {};
end

local function handle_status(event)
	local origin, stanza = event.origin, event.stanza;
	local username = origin.username;
	if stanza.attr.type == "get" then
		origin.send(st.reply(stanza):add_child(status_query(get_status(username))));
		return true;
	end
	local query = stanza.tags[1];
	local state = get_status(username);
	state.status = query:get_child_text("status");
	local show = query:get_child_text("show");
	state.show = (show == "dnd") and "dnd" or "default";
	for list in query:childtags("status-list") do
		local texts = {};
		for s in list:childtags("status") do
			local text = s:get_text();
			if text and text ~= "" then texts[#texts + 1] = text; end
		end
		if list.attr.show == "dnd" then state.dnd_list = texts; else state.default_list = texts; end
	end
	local invisible = query:get_child("invisible");
	if invisible then state.invisible = invisible.attr.value == "true"; end
	status_store:set(username, state);
	origin.send(st.reply(stanza));
	-- push the new state to every resource, then re-broadcast their presence so that contacts
	-- see it (the out filter below applies it)
	for _, session in pairs(user_sessions(username)) do
		session.send(st.iq({ type = "set", id = new_id(), from = username.."@"..host, to = session.full_jid })
			:add_child(status_query(state)));
	end
	for _, session in pairs(user_sessions(username)) do
		if session.presence then
			local p = st.clone(session.presence);
			p.attr.to = nil;
			p:remove_children("delay", "urn:xmpp:delay");
			prosody.core_post_stanza(session, p, true);
		end
	end
	return true;
end
module:hook("iq/self/"..xmlns_status..":query", handle_status);

-- The user's broadcast presence as a contact on this server sees it.
local function presence_for(stanza, recipient)
	local t = stanza.attr.type;
	if t ~= nil and t ~= "available" then return stanza; end
	local node, from_host = jid_split(stanza.attr.from);
	if not node or from_host ~= host or recipient == node then return stanza; end
	local state = status_cache[node] or status_store:get(node) and get_status(node);
	if not state then return stanza; end
	if state.invisible then
		return st.presence({ type = "unavailable", from = stanza.attr.from, to = stanza.attr.to, id = stanza.attr.id });
	end
	local p = st.clone(stanza);
	if state.show == "dnd" then
		p:remove_children("show");
		p:text_tag("show", "dnd");
	end
	if state.status and state.status ~= "" then
		p:remove_children("status");
		p:text_tag("status", state.status);
	end
	return p;
end

-- ---------------------------------------------------------------- roster flag gr:t

local function get_flags(username)
	return flag_store:get(username) or {};
end

-- Runs before mod_roster's handler (higher priority) and lets it go on.
module:hook("iq/self/jabber:iq:roster:query", function(event)
	local origin, stanza = event.origin, event.stanza;
	if stanza.attr.type ~= "set" then return; end
	local item = stanza.tags[1]:get_child("item");
	if not item or not item.attr.jid then return; end
	local jid = jid_prep(item.attr.jid);
	if not jid then return; end
	local flag = item.attr[xmlns_roster_ext.."\1t"];
	-- a set that only changes the flag keeps the item's name and groups
	local existing = origin.roster and origin.roster[jid];
	if existing and item.attr.subscription ~= "remove" then
		if not item.attr.name then item.attr.name = existing.name; end
		if not item:get_child("group") and existing.groups then
			for group in pairs(existing.groups) do item:text_tag("group", group, { xmlns = "jabber:iq:roster" }); end
		end
	end
	local flags = get_flags(origin.username);
	if item.attr.subscription == "remove" or flag == "P" then
		flags[jid] = nil;
	elseif flag == "B" or flag == "H" then
		flags[jid] = flag;
	else
		return;
	end
	flag_store:set(origin.username, flags);
end, 10);

local function roster_with_flags(stanza, username)
	local flags = get_flags(username);
	local r = st.clone(stanza);
	local query = r.tags[1];
	query.attr["xmlns:gr"] = xmlns_roster_ext;
	for item in query:childtags("item") do
		item.attr["gr:t"] = flags[jid_bare(item.attr.jid or "")] or "P";
	end
	return r;
end

-- ---------------------------------------------------------------- user settings, no-save

module:hook("iq/self/"..xmlns_setting..":usersetting", function(event)
	local origin, stanza = event.origin, event.stanza;
	if stanza.attr.type ~= "get" then return; end
	local username = origin.username;
	local name = display_names[username] or (username:sub(1, 1):upper()..username:sub(2));
	origin.send(st.reply(stanza):tag("usersetting", { xmlns = xmlns_setting })
		:tag("autoacceptsuggestions", { value = "false" }):up()
		:tag("mailnotifications", { value = "false" }):up()
		:tag("archivingenabled", { value = "false" }):up()
		:tag("displayname", { value = name }):up());
	return true;
end);

module:hook("iq/self/"..xmlns_nosave..":query", function(event)
	local origin, stanza = event.origin, event.stanza;
	if stanza.attr.type ~= "get" then return; end
	origin.send(st.reply(stanza):tag("query", { xmlns = xmlns_nosave }));
	return true;
end);

-- ---------------------------------------------------------------- outgoing filter

local function out_filter(stanza, session)
	if not session.username or session.host ~= host then return stanza; end
	if stanza.name == "presence" then
		return presence_for(stanza, session.username);
	elseif stanza.name == "iq" and (stanza.attr.type == "result" or stanza.attr.type == "set") then
		local query = stanza.tags[1];
		if query and query.name == "query" and query.attr.xmlns == "jabber:iq:roster" then
			return roster_with_flags(stanza, session.username);
		end
	end
	return stanza;
end

local function add_out_filter(session)
	filters.add_filter(session, "stanzas/out", out_filter, 100);
end

function module.load()
	filters.add_filter_hook(add_out_filter);
end

function module.unload()
	filters.remove_filter_hook(add_out_filter);
end
